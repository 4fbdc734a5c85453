/*
 * Builds a scrollable contact-details screen for one user and wires up its tap actions. Both
 * constructors run initLayout, which reads dimension resources. It then stacks a navigation bar
 * with an avatar, and a scrolling RelativeLayout holding user name, gender and group cells
 * followed by a phone cell and an email cell. fillData then loads one user row through the
 * database adapter, fills those cells, hides the phone or email cell when its value is empty, and
 * builds the mail, SMS and dial intents. The class is its own click listener, and onClick turns
 * taps on those cells and icons into starting the matching intent.
 */
package privalia.outlookmessenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cellCategories.CellType;

import database.DataBaseAdapter;

import panel.BackgroundView;
import panel.Cell;
import panel.NavigationBar;

public class UserInfoLayout implements OnClickListener {
	/***************** Layout objects ************************/
	private Activity activity = null;
	private MyApplication app = null;
	private Resources resources = null;
	private BackgroundView container = null;
	/**
	 * Only used inside fillData, which opens a new cursor on each call and closes it before
	 * returning.
	 */
	private Cursor cursor = null;
	private DataBaseAdapter dbAdapter = null;
	// Contact data of the shown user
	private String phoneNo = null, email = null;
	// Widgets
	private NavigationBar navbar = null;
	private ImageView imageView = null;
	/**
	 * The navbar title's layout params point RIGHT_OF this id, which places the title beside the
	 * avatar image.
	 */
	private final short ID_NAVBAR_IMAGE_VIEW = 2;
	/**
	 * Filled from dimension resources in initLayout, before any panel is built, because every
	 * init*Panel method reads them.
	 */
	private short padding5, padding10, extraCellHeight = 0, cellHeight;
	private RelativeLayout cellGroup = null;
	/**
	 * One params object shared by the user name, gender and group cells' text labels, so all three
	 * labels get the same width.
	 */
	private RelativeLayout.LayoutParams labelParams = null;
	// User Detail Layout objects
	private Cell cell_CallPanel = null, cell_EmailPanel = null, cell_UserNamePanel = null, cell_GroupPanel = null, cell_GenderPanel = null;
	// Cell ids
	private short ID_CELL_CALL = 1, ID_CELL_EMAIL = 2, ID_CELL_USERNAME = 3,
			ID_CELL_GENDER = 4, ID_CELL_GROUP = 5;
	/**
	 * onClick compares the clicked view against these references by identity.
	 */
	private ImageView indicatorSMS = null, indicatorCALL = null, indicatorEMAIL = null; 
	/**
	 * These literal sizes are overwritten from dimension resources in initLayout before any
	 * indicator is created.
	 */
	private short INDICATOR_WIDTH = 35, INDICATOR_HEIGHT = 30;
	// Intents
	private Intent intentMail = null, intentSms = null, intentCall = null;
	/******************* Class variables ***************/
	private Display display = null; 
	private short screenWidth, screenHeight;
	/**
	 * Read only by onClick, to drop SMS and call taps when the device reports no telephony
	 * feature.
	 */
	private boolean hasTelephony;

	/**
	 * The layout is sized from the display at construction time. Keeping the display lets
	 * reDrawBackground pick up a later size.
	 */
	public UserInfoLayout(Activity _activity, Display _display) {
		activity = _activity;
		display = _display;
		screenWidth = (short) display.getWidth();
		screenHeight = (short) display.getHeight();
		initLayout();
		hasTelephony = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	/**
	 * This constructor leaves display null, so reDrawBackground ends in its catch.
	 */
	public UserInfoLayout(Activity _activity, short _width, short _height) {
		activity = _activity;
		screenWidth = _width;
		screenHeight = _height;
		initLayout();
		hasTelephony = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Returns the root view holding the navigation bar and the scroll view, ready to add to a
	 * window or parent.
	 */
	public View getView() {
		return container;
	}
	
	/**
	 * The order matters. The application, resources and adapter must be set before the dimensions
	 * are read, and the dimensions before any panel is built.
	 */
	public void initLayout() {
		app = (MyApplication) activity.getApplication();
		resources = activity.getResources();
		dbAdapter = app.getDataBaseAdapter();
		/*********************************	RESIZE ***********************************/
		padding5 = (short) resources.getDimension(R.dimen.value_5);
		padding10 = (short) resources.getDimension(R.dimen.value_10);
		cellHeight = (short) resources.getDimension(R.dimen.height_cell);
		INDICATOR_HEIGHT = (short) resources.getDimension(R.dimen.height_CSM);
		INDICATOR_WIDTH = (short) resources.getDimension(R.dimen.width_CSM);	
		// Initiate Container
		container = new BackgroundView(app, screenWidth, screenHeight);
		// Integer division makes the label width an even number near a third of the screen. For
		// example, 485 / 3 = 161, / 2 = 80, * 2 = 160.
		labelParams = new RelativeLayout.LayoutParams(screenWidth / 3 / 2 * 2, LayoutParams.MATCH_PARENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Initialize layout panels
		initNavigationBar(); // Navigation bar
		initMainPanel(); // main container for form
		initGeneralPanel(); // user name, gender and group cells
		initCallPanel(); // Call panel
		initEmailPanel(); // Email panel
	}
	
	/**
	 * Copies the display's current size into the background view's fields and asks it to redraw.
	 * Any exception is swallowed, and the previous size stays.
	 */
	public void reDrawBackground() {
		try {
			container.height = (short) display.getHeight();
			container.width = (short) display.getWidth();
			container.invalidate();
		} catch (Exception e) { }
	}

	/**
	 * Fills every cell from the row whose key is userId. It can be called again for another user,
	 * because it reuses the same widgets, resets visibility and rebuilds the intents.
	 */
	public void fillData(String userId) {
		cursor = dbAdapter.readUserFromKey(userId);
		// If the key matches no row, nothing on screen changes, but the cursor is still closed
		// below.
		if (cursor.moveToFirst()) {
			cell_UserNamePanel.detailText.setText(cursor.getString(cursor
					.getColumnIndex("userName")));
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			// Any positive value counts as admin, so 0 or a negative value shows the plain icon.
			boolean admin = cursor.getShort(cursor.getColumnIndex("admin")) > 0 ? true : false;
			// Only "M" or "m" gives Male. Any other value, such as "F" or an empty string, falls
			// to the Female branch.
			if (gender.equalsIgnoreCase("M")) {
				cell_GenderPanel.detailText.setText("Male");
				if (admin)
					imageView.setImageResource(R.drawable.icon_user_admin_men);
				else
					imageView.setImageResource(R.drawable.icon_user_men);
			} else {
				cell_GenderPanel.detailText.setText("Female");
				if (admin)
					imageView
							.setImageResource(R.drawable.icon_user_admin_women);
				else
					imageView.setImageResource(R.drawable.icon_user_women);
			}
			String group = cursor.getString(cursor.getColumnIndex("groupName"));
			// Only this exact group name, in any letter case, is displayed as "Offline". Every
			// other name is shown as stored.
			if (group.equalsIgnoreCase("zzzzoffline users"))
				cell_GroupPanel.detailText.setText("Offline");
			else
				cell_GroupPanel.detailText.setText(group);
			navbar.setTitle(cursor.getString(cursor.getColumnIndex("displayName")));
			phoneNo = cursor.getString(cursor.getColumnIndex("phoneNo"));
			email = cursor.getString(cursor.getColumnIndex("mail"));
			// The SMS and call intents are built only when the number is non-empty, so they always
			// carry the number shown in the cell.
			if (phoneNo.equalsIgnoreCase(""))
				cell_CallPanel.setVisibility(View.GONE);
			else {
				cell_CallPanel.setVisibility(View.VISIBLE);
				initSms();
				initCall();
				// htmlEncode escapes the number before it is parsed as HTML, so a value like "a&b"
				// shows literally. Only the label around it is styled as markup.
				cell_CallPanel.textLabel.setText(Html
						.fromHtml("Mobile<br/><font color='#333333'>" + TextUtils.htmlEncode(phoneNo)
								+ "</font>"));
			}
			if (email.equalsIgnoreCase(""))
				cell_EmailPanel.setVisibility(View.GONE);
			else {
				cell_EmailPanel.setVisibility(View.VISIBLE);
				initMail();
				cell_EmailPanel.textLabel.setText(Html
						.fromHtml("Email<br/><font color='#333333'>" + TextUtils.htmlEncode(email)
								+ "</font>"));
			}
		}
		// Closed on both the found and the not-found path.
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		// Email taps are not gated on telephony. SMS needs the SMS icon itself, while a call fires
		// from either the call icon or the whole phone cell.
		if (v == indicatorEMAIL || v == cell_EmailPanel)
			sendMail();
		else if (hasTelephony) {		// SMS and calls only on devices with telephony
			if (v == indicatorSMS)
				sendSms();
			else if (v == indicatorCALL || v == cell_CallPanel)
				makeCall();
		}
	}

	/**
	 * startActivity failures, such as no app handling the intent, are swallowed, so the tap simply
	 * does nothing.
	 */
	private void sendMail() {
		try {
			activity.startActivity(intentMail);
		} catch (Exception e) {
		}
	}

	private void sendSms() {
		try {
			activity.startActivity(intentSms);
		} catch (Exception e) {
		}
	}

	private void makeCall() {
		try {
			activity.startActivity(intentCall);
		} catch (Exception e) {
		}
	}

	/******************************************
	 * initNavigationBar() initLayout navigation
	 * bar with user image and title
	 ******************************************/
	private void initNavigationBar() {
		// The title sits to the right of the avatar and is vertically centred in the bar.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, ID_NAVBAR_IMAGE_VIEW);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);

		int width, height;
		// Dimensions are truncated to whole pixels through the short cast before being stored in
		// int.
		width = (short) resources.getDimension(R.dimen.width_navbar_image);
		height = (short) resources.getDimension(R.dimen.height_navbar_image);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.leftMargin = padding5;
		imageView = new ImageView(app);
		imageView.setId(ID_NAVBAR_IMAGE_VIEW);
		imageView.setLayoutParams(imageParams);
		// The navigation bar receives the title's layout params. The avatar is added afterwards as
		// its child.
		navbar = new NavigationBar(app, titleParams);
		navbar.addView(imageView);
		container.addView(navbar);
	}

	/*****************************************
	 * initMail() Function to initiate intent
	 * for sending mail
	 *****************************************/
	private void initMail() {
		// Wrapping the send intent in createChooser makes the user pick a mail app on each tap.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of addresses, here holding only this user's address.
		String[] mailto = { email };
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		sendIntent.setType("text/plain");
		intentMail = Intent.createChooser(sendIntent, "Mail");
	}
	
	private void initSms() {
		// Uri.fromParts encodes the number as the opaque part of an sms URI, so characters like
		// '+' or spaces are escaped.
		intentSms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNo,
				null));
	}

	private void initCall() {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		intentCall = new Intent(Intent.ACTION_DIAL);
		intentCall.setData(Uri.fromParts("tel", phoneNo, null));
	}

	/*****************************************
	 * initMainPanel() initLayout main
	 * container view
	 ****************************************/
	private void initMainPanel() {
		// A ScrollView takes a single direct child. cellGroup is that child, and it holds every
		// cell.
		ScrollView scrollView = new ScrollView(activity);
		cellGroup = new RelativeLayout(activity);
		cellGroup.setPadding(padding10, padding10, padding10, padding10);
		// The padding on cellGroup sits inside the scroll area, giving a padding10 gutter around
		// all cells.
		scrollView.addView(cellGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void initGeneralPanel() {
		// extraCellHeight is 0 and never changed, so every cell is cellHeight tall (+2 for the
		// single cells).
		RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight + extraCellHeight);

		// Group_First, Group_Middle and Group_Last are stacked with BELOW rules into one visual
		// group. The phone and email cells use Single instead.
		cell_UserNamePanel = new Cell(activity, CellType.Group_First);
		cell_UserNamePanel.setId(ID_CELL_USERNAME);
		cell_UserNamePanel.setLayoutParams(cellParams);
		// The same label id is reused in every cell. Ids only need to be unique among siblings for
		// RelativeLayout rules, and each label lives in a different cell.
		short textLabelId = 1;
		cell_UserNamePanel.addtextLabel("User Name", labelParams, textLabelId);
		// The detail text starts empty and is set by fillData.
		cell_UserNamePanel.addDetailtextLabel("");
		cellGroup.addView(cell_UserNamePanel);
		
		cellParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight + extraCellHeight);
		cellParams.addRule(RelativeLayout.BELOW, ID_CELL_USERNAME);
		// The negative margin pulls this cell up one pixel, so its top edge overlaps the bottom
		// edge of the cell above.
		cellParams.topMargin = -1;
		cell_GenderPanel = new Cell(activity, CellType.Group_Middle);
		cell_GenderPanel.setId(ID_CELL_GENDER);
		cell_GenderPanel.setLayoutParams(cellParams);
		cell_GenderPanel.addtextLabel("Gender       ", labelParams, textLabelId);
		cell_GenderPanel.addDetailtextLabel("");
		cellGroup.addView(cell_GenderPanel);

		cellParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight + extraCellHeight);
		cellParams.addRule(RelativeLayout.BELOW, ID_CELL_GENDER);
		cellParams.topMargin = -1;
		cell_GroupPanel = new Cell(activity, CellType.Group_Last);
		cell_GroupPanel.setId(ID_CELL_GROUP);
		cell_GroupPanel.setLayoutParams(cellParams);
		cell_GroupPanel.addtextLabel("Group         ", labelParams, textLabelId);
		cell_GroupPanel.addDetailtextLabel("");
		cellGroup.addView(cell_GroupPanel);
	}

	/*****************************************
	 * initCallPanel() initLayout mobile no.
	 * cell
	 *****************************************/
	private void initCallPanel() {
		// The label hugs its content and is vertically centred. fillData later sets its two-line
		// HTML text.
		RelativeLayout.LayoutParams textLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textLabelParams.leftMargin = padding5;
		/*
		 * Text label of mobile no.
		 */
		final short ID_TEXTLABEL_ID = 1;
		/*
		 * Indicator for SMS
		 */
		final short ID_INDICATOR_SMS = 2;
		/*
		 * Indicator for Call
		 */
		final short ID_INDICATOR_CALL = 3;
		/*
		 * View used as seperator
		 */
		final short ID_INDICATOR_SEPARATOR = 4;

		// The horizontal padding insets the label and icons from the cell's edges.
		cell_CallPanel = new Cell(activity, CellType.Single);
		cell_CallPanel.setPadding(padding5, 0, padding5, 0);
		cell_CallPanel.setId(ID_CELL_CALL);
		cell_CallPanel.addtextLabel("", textLabelParams, ID_TEXTLABEL_ID);
		cell_CallPanel.textLabel.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);

		// initLayout indicator SMS
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(INDICATOR_WIDTH, INDICATOR_HEIGHT);
		// The icons are laid out from right to left: SMS against the right edge, then the
		// separator left of it, then the call icon left of that.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = padding5;
		indicatorSMS = new ImageView(activity);
		indicatorSMS.setId(ID_INDICATOR_SMS);
		indicatorSMS.setLayoutParams(params);
		indicatorSMS.setImageResource(R.drawable.icon_sms);
		indicatorSMS.setBackgroundResource(R.drawable.selector_view);
		cell_CallPanel.addView(indicatorSMS);

		// initLayout separator pipe
		params = new RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.LEFT_OF, ID_INDICATOR_SMS);
		params.topMargin = padding5;
		params.rightMargin = padding5;
		params.leftMargin = padding5;
		params.bottomMargin = padding5;
		View separator = new View(activity);
		separator.setLayoutParams(params);
		separator.setBackgroundColor(Color.GRAY);
		separator.setId(ID_INDICATOR_SEPARATOR);
		cell_CallPanel.addView(separator);

		// initLayout indicator call
		params = new RelativeLayout.LayoutParams(INDICATOR_WIDTH, INDICATOR_HEIGHT);
		// The call icon is anchored to the separator, not to the SMS icon, so the separator's
		// margins set the spacing on both sides.
		params.addRule(RelativeLayout.LEFT_OF, ID_INDICATOR_SEPARATOR);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = padding5;
		indicatorCALL = new ImageView(activity);
		indicatorCALL.setId(ID_INDICATOR_CALL);
		indicatorCALL.setLayoutParams(params);
		indicatorCALL.setImageResource(android.R.drawable.sym_action_call);
		indicatorCALL.setBackgroundResource(R.drawable.selector_view);
		cell_CallPanel.addView(indicatorCALL);

		// add cell Call to layout
		RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, cellHeight + extraCellHeight + 2);
		// Placed below the group cell with a padding10 gap, instead of the -1 overlap, so it
		// stands apart from the grouped cells.
		cellParams.addRule(RelativeLayout.BELOW, ID_CELL_GROUP);
		cellParams.topMargin = padding10;
		cellGroup.addView(cell_CallPanel, cellParams);
		// Both the icons and the whole cell report to onClick. There, a tap on the cell means
		// call, and the SMS icon is the only route to SMS.
		indicatorSMS.setOnClickListener(this);
		indicatorCALL.setOnClickListener(this);
		cell_CallPanel.setOnClickListener(this);
	}

	/*****************************************
	 * initEmailPanel() initLayout email cell
	 * layout
	 *****************************************/
	private void initEmailPanel() {
		final short ID_TEXTLABEL_ID = 1;
		final short ID_INDICATOR_EMAIL = 2;

		// Stacked below the phone cell with the same padding10 gap.
		RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight + extraCellHeight + 2);
		cellParams.addRule(RelativeLayout.BELOW, ID_CELL_CALL);
		cellParams.topMargin = padding10;
		RelativeLayout.LayoutParams textLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textLabelParams.leftMargin = padding5;
		cell_EmailPanel = new Cell(activity, CellType.Single);
		cell_EmailPanel.setPadding(padding5, 0, padding5, 0);
		cell_EmailPanel.setId(ID_CELL_EMAIL);
		cell_EmailPanel.setLayoutParams(cellParams);

		// The empty label is filled by fillData with "Email" and the encoded address.
		cell_EmailPanel.addtextLabel("", textLabelParams, ID_TEXTLABEL_ID);
		cell_EmailPanel.textLabel.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		cellGroup.addView(cell_EmailPanel);
		// initLayout indicator Email
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				INDICATOR_WIDTH, INDICATOR_HEIGHT);
		// A single icon pinned to the right edge and vertically centred, with no separator.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = padding5;
		indicatorEMAIL = new ImageView(activity);
		indicatorEMAIL.setId(ID_INDICATOR_EMAIL);
		indicatorEMAIL.setLayoutParams(params);
		indicatorEMAIL.setImageResource(android.R.drawable.sym_action_email);
		indicatorEMAIL.setBackgroundResource(R.drawable.selector_view);
		cell_EmailPanel.addView(indicatorEMAIL);

		// Tapping either the cell or its icon sends mail.
		cell_EmailPanel.setOnClickListener(this);
		indicatorEMAIL.setOnClickListener(this);
	}
}
