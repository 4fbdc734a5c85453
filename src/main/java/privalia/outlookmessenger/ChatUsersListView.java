/*
 * A LinearLayout sized to fill its parent; it keeps the application reference and adds no
 * children.
 */
package privalia.outlookmessenger;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChatUsersListView extends LinearLayout{
	private  ListView chatUsersList = null;
	private MyApplication app = null;
	
	public ChatUsersListView(Context context) {
		super(context);
		app = (MyApplication) context.getApplicationContext();
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
}
