/*
 * Decodes the user-list icons into bitmaps once, and builds HTML snippets for a user's row label.
 * There are ten icons: plain, idle and offline variants for men and women, and plain and idle
 * variants for admins. All are exposed as public fields. The format overloads wrap the display
 * name in font tags. With no status the name is black; with a status it is orange, with the status
 * text in parentheses. A personal message is added as a small grey second line. offlineformat
 * greys the name.
 */
package format;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class UserRowFormat {
	private MyApplication app = null;
	public Bitmap icon_men = null;
	public Bitmap icon_men_idle = null;
	public Bitmap icon_men_offline = null;
	public Bitmap icon_women = null;
	public Bitmap icon_women_idle = null;
	public Bitmap icon_women_offline = null;
	public Bitmap icon_admin_men = null;
	public Bitmap icon_admin_men_idle = null;
	public Bitmap icon_admin_women = null;
	public Bitmap icon_admin_women_idle = null;

	public UserRowFormat(MyApplication app) {
		this.app = app;
		Resources resources = app.getResources();
		this.icon_men = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_men);
		this.icon_men_idle = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_men_idle);
		this.icon_men_offline = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_men_offline);

		this.icon_women = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_women);
		this.icon_women_idle = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_women_idle);
		this.icon_women_offline = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_women_offline);
		this.icon_admin_men = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_admin_men);
		this.icon_admin_men_idle = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_admin_men_idle);
		this.icon_admin_women = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_admin_women);
		this.icon_admin_women_idle = BitmapFactory.decodeResource(resources,
				R.drawable.icon_user_admin_women_idle);
	}

	public String format(String displayname) {

		return "<font color='#000000'>" + displayname + "</font>";
	}

	public String format(String displayname, String statusMessage) {
		// The shown text is whatever app.getStatus returns for this message, not the message
		// itself.
		String status = this.app.getStatus(statusMessage);

		return "<font color='#ff8c00'>" + displayname + " (" + status
				+ ")</font>";
	}

	public String format(String displayname, String statusMessage,
			String personalMessage) {

		String str;
		// An empty status message picks the plain black form; a null one throws here.
		if (statusMessage.equalsIgnoreCase("")) {
			str = format(displayname);
		} else {
			str = format(displayname, statusMessage);
		}
		// Example: name "user1", empty status and message "hi" give the black name, then a line
		// break, then "hi" in small grey text. An empty personal message still adds the break.
		return str
				+ "<br/><small><font color='#A9A9A9'>"
				+ personalMessage
				+ "</font></small>";
	}

	public String offlineformat(String displayname) {
		return "<font color='#A9A9A9'>" + displayname + "</font>";
	}

}
