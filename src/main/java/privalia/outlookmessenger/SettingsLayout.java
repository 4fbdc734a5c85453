/*
 * Builds the Settings screen as one view tree and keeps it in sync with the stored preferences in
 * the database adapter. The constructor runs initLayout, which creates the navigation bar and the
 * cell panels, and then fillData, which copies the stored values into the cells and radio groups.
 * Clicks and radio changes write straight back through the adapter. Each saved change also sets a
 * boolean extra on the shared intent that getData returns, so the caller can see what changed.
 */
package privalia.outlookmessenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import barbuttonCategories.BarButtonType;

import cellCategories.CellType;

import control.BackKeyListener;
import control.EditBox;
import control.SegmentControl;

import database.DataBaseAdapter;

import general.Info;

import panel.BackgroundView;
import panel.Cell;
import panel.HeaderView;
import panel.NavigationBar;

public class SettingsLayout implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

	private Activity activity = null;
	private BackgroundView container = null;
	private Resources resources = null;
	private MyApplication app = null;
	private NavigationBar navbar = null;
	private DataBaseAdapter dbAdapter = null;
	private Intent data;
	private RelativeLayout cellGroup = null;
	/**
	 * Cell references are kept so onClick can tell which view was tapped by comparing identity.
	 */
	private Cell serverSettingsCell = null, offlineSettingsCell = null,
			personalMsgCell = null, viberationCell = null,
			clearHistoryCell = null;
	/**
	 * Pixel sizes read from dimension resources; the cast to short truncates, so 44.7 px becomes
	 * 44.
	 */
	private short cellHeight, headerHeight;
	/**
	 * View ids for the children of cellGroup, used by the RelativeLayout BELOW rules to stack the
	 * panels in order: header 7, cells 1 and 2, header 3, cell 4, link 5, cell 6, cell 8.
	 */
	private final short DISPLAYNAME_CELL_ID = 1,
			OFFLINESETTINGS_CELL_ID = 2, HEADER_ID = 3,
			PERSONAL_CELL_ID = 4, LINK_VIEW_ID = 5,
			VIBRATION_CELL_ID = 6, DISPLAYNAME_HEADER_ID = 7,
			CLEAR_CELL_ID = 8;
	private EditText personalMsgText = null;
	private TextView personalMsgLabel = null, linkTextView = null;
	private InputMethodManager manager;
	private Intent loginIntent = null;
	private SegmentControl offline_yes = null, offline_no = null,
			vibrate_yes = null, vibrate_no = null;
	private RadioGroup offline_group = null, vibrate_group = null;
	/**
	 * Ids for the Yes/No buttons; they repeat values used by cells, but each is looked up with
	 * findViewById on its own RadioGroup, which only searches that group's subtree.
	 */
	private final short OFFLINE_YES_ID = 1, OFFLINE_NO_ID = 2,
			VIBERATION_YES_ID = 3, VIBERATION_NO_ID = 4;

	/**
	 * Views must exist before fillData runs, because it writes into the cells and radio groups.
	 */
	public SettingsLayout(Activity activity, short width, short height) {
		this.activity = activity;
		initLayout(width, height);
		fillData();
	}

	// initialize layout
	private void initLayout(short width, short height) {
		// The adapter and the dimensions must be ready before initPanels, which reads displayName,
		// personalMsg and both heights.
		app = (MyApplication) activity.getApplicationContext();
		resources = activity.getResources();
		dbAdapter = app.getDataBaseAdapter();
		data = new Intent();
		cellHeight = (short) resources.getDimension(R.dimen.height_cell);
		headerHeight = (short) resources.getDimension(R.dimen.height_header);

		// The container is created before the navigation bar and panels because both add
		// themselves to it.
		container = new BackgroundView(activity, width, height);
		initNavigationBar();
		initPanels();

		loginIntent = new Intent(activity, LoginActivity.class);

		// Returns the single instance of the InputMethodManager that you can
		// retrieve by passing InputMethodManager.class to
		// Context.getSystemService().
		manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	protected View getView() {
		return container;
	}

	protected Intent getData() {
		return data;
	}

	/**
	 * Can be called again after construction to refresh the cells from the adapter.
	 */
	public void fillData() {
		serverSettingsCell.title = dbAdapter.displayName;
		fillPersonalMessage();

		// Listeners are detached while the stored state is applied, so these programmatic checks
		// do not call back into onCheckedChanged, write the same values back or set the change
		// extra.
		offline_group.setOnCheckedChangeListener(null);
		vibrate_group.setOnCheckedChangeListener(null);

		if (dbAdapter.showOfflineUser)
			offline_yes.setChecked(true);
		else
			offline_no.setChecked(true);
		if (dbAdapter.vibrateOnBuzz)
			vibrate_yes.setChecked(true);
		else
			vibrate_no.setChecked(true);

		offline_group.setOnCheckedChangeListener(this);
		vibrate_group.setOnCheckedChangeListener(this);

	}

	/**
	 * An empty stored message shows a dash placeholder instead of a blank label.
	 */
	private void fillPersonalMessage() {
		if (dbAdapter.personalMsg.equalsIgnoreCase("")) {
			personalMsgLabel.setText("- - - -");
		} else {
			personalMsgLabel.setText(dbAdapter.personalMsg);
		}
	}

	@Override
	public void onClick(View v) {
		// The display name is edited in the login activity, launched with the add extra set to
		// false.
		if (v == serverSettingsCell) {
			loginIntent.putExtra("privalia.outlookmessenger.add", false);
			activity.startActivity(loginIntent);
		} else if (v == personalMsgCell) {
			// Preloads the stored message into the hidden edit box that sits over the personal
			// message cell, then shows it and asks for the soft keyboard.
			personalMsgText.setText(dbAdapter.personalMsg);
			personalMsgText.setVisibility(View.VISIBLE);
			showKeyBoard();
		} else if (v == clearHistoryCell) {
			// Clears stored chat history and the application's cached last-message info together,
			// then confirms with a toast.
			dbAdapter.deleteChatHistory();
			app.clearLastMessageInfo();
			Toast.makeText(activity, "Cleared.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (Build.VERSION.SDK_INT > 23)
			group.invalidate();
		// checkedId is one of the four button ids; a value such as -1 from a cleared group matches
		// no case.
		switch (checkedId) {
		case VIBERATION_YES_ID:
			dbAdapter.setVibrateOnBuzz(true);
			break;
		case VIBERATION_NO_ID:
			dbAdapter.setVibrateOnBuzz(false);
			break;
		case OFFLINE_YES_ID:
			dbAdapter.setShowOfflineUser(true);
			break;
		case OFFLINE_NO_ID:
			dbAdapter.setShowOfflineUser(false);
			break;
		}
		// This extra is set after every checked change, including a vibration change.
		data.putExtra("privalia.outlookmessenger.showofflineusers", true);
	}

	protected void redraw(short width, short height) {
		try {
			container.height = height;
			container.width = width;
			container.invalidate();
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the message and flags the change on the result intent.
	 */
	private void setPersonalMessage(String value) {
		dbAdapter.setPersonalMessage(value);
		data.putExtra("privalia.outlookmessenger.personalMessage", true);
	}

	@SuppressWarnings("unused")
	@Deprecated
	protected boolean isPersonalMessageCleared() {
		if (personalMsgText.getVisibility() == View.VISIBLE) {
			if (personalMsgText.getText().toString().equalsIgnoreCase("")) {
				// Text is blank
				if (!dbAdapter.personalMsg.equalsIgnoreCase("")) {
					setPersonalMessage("");
				}
			} else {
				setPersonalMessage("");
				personalMsgText.setText("");
				return false;
			}
		}
		return true;
	}

	// change in personal message
	protected void personalMsg() {
		String msg = personalMsgText.getText().toString();

		if (msg.equalsIgnoreCase(""))
			personalMsgLabel.setText("- - - -");
		else
			personalMsgLabel.setText(msg);

		if (!dbAdapter.personalMsg.equals(msg)) {
			setPersonalMessage(msg);
		}
		personalMsgText.setText("");
		personalMsgText.setVisibility(View.GONE);
	}

	/**
	 * Focus must be taken before showSoftInput, which needs the target view to be focused.
	 */
	private void showKeyBoard() {
		personalMsgText.requestFocus();
		manager.showSoftInput(personalMsgText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void initNavigationBar() {
		navbar = new NavigationBar(activity);
		navbar.setTitle("Settings");
		container.addView(navbar);
	}

	// create panels
	private void initPanels() {
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setFillViewport(true);

		// On tablets the scroll view sits between two empty spacer views in a horizontal layout.
		// With weights 0.8, 2.4 and 0.8 (total 4.0), the content takes 2.4/4 = 60% of the width
		// and each side margin takes 20%.
		if (app.isTablet) {
			final float weight_container = 2.4f, weight_empty = 0.8f;

			LinearLayout layout_child = new LinearLayout(activity);
			layout_child.setOrientation(LinearLayout.HORIZONTAL);
			container.addView(layout_child, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			/** View to give margin for left hand side **/
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, weight_empty);
			View view_empty1 = new View(activity);
			layout_child.addView(view_empty1, params);

			/** Actual container **/
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, weight_container);
			layout_child.addView(scrollView, params1);

			/** View to give margin for right hand side **/
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, weight_empty);
			View view_empty2 = new View(activity);
			layout_child.addView(view_empty2, params2);
		} else {
			container.addView(scrollView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		// cellGroup is the RelativeLayout that holds every panel; each panel is positioned below
		// the one before it by id.
		cellGroup = new RelativeLayout(activity);
		cellGroup.setPadding(Info.CELLGROUP_PADDING, Info.CELLGROUP_PADDING,
				Info.CELLGROUP_PADDING, Info.CELLGROUP_PADDING);
		scrollView.addView(cellGroup, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Panel 1
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight);
		HeaderView header = new HeaderView(activity, "Display Name");
		header.setId(DISPLAYNAME_HEADER_ID);
		header.setLayoutParams(params);
		cellGroup.addView(header);

		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, cellHeight);
		parameters.addRule(RelativeLayout.BELOW, DISPLAYNAME_HEADER_ID);
		serverSettingsCell = new Cell(activity, dbAdapter.displayName);
		serverSettingsCell.setId(DISPLAYNAME_CELL_ID);
		serverSettingsCell.setLayoutParams(parameters);
		serverSettingsCell.setOnClickListener(this);
		cellGroup.addView(serverSettingsCell);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, cellHeight);
		params1.addRule(RelativeLayout.BELOW, DISPLAYNAME_CELL_ID);
		params1.topMargin = 10;
		offlineSettingsCell = new Cell(activity, "Show Offline User");
		offlineSettingsCell.setId(OFFLINESETTINGS_CELL_ID);
		offlineSettingsCell.setLayoutParams(params1);
		offlineSettingsCell.setPadding(5, 5, 5, 5);
		cellGroup.addView(offlineSettingsCell);

		// The Yes/No group lives inside the offline cell. The buttons are fetched back by id so
		// fillData can check them.
		offline_group = getSegmentControl(OFFLINE_YES_ID, OFFLINE_NO_ID);
		offlineSettingsCell.addView(offline_group);
		offline_yes = (SegmentControl) offline_group.findViewById(OFFLINE_YES_ID);
		offline_no = (SegmentControl) offline_group.findViewById(OFFLINE_NO_ID);

		initPersonalMessagePanel();
		initLink();
		initVibrationPanel();
		initclearChatHistoryPanel();
	}

	/**
	 * Builds the personal message header and cell, then an edit box and a label for that cell.
	 */
	private void initPersonalMessagePanel() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight);
		params.addRule(RelativeLayout.BELOW, OFFLINESETTINGS_CELL_ID);
		HeaderView header = new HeaderView(activity, "Personal Message");
		header.setId(HEADER_ID);
		header.setLayoutParams(params);
		cellGroup.addView(header);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, cellHeight);
		params1.addRule(RelativeLayout.BELOW, HEADER_ID);
		personalMsgCell = new Cell(activity, CellType.Single);
		personalMsgCell.setId(PERSONAL_CELL_ID);
		personalMsgCell.setIndicator();
		personalMsgCell.setLayoutParams(params1);
		personalMsgCell.setPadding(6, 6, 6, 6);
		personalMsgCell.setOnClickListener(this);
		cellGroup.addView(personalMsgCell);

		// The back key ends editing the same way as an editor action, so the message is saved
		// either way.
		BackKeyListener listener = new BackKeyListener() {

			@Override
			public void backkeyListener() {
				personalMsg();
			}
		};

		// The edit box reuses params1, so it occupies the same slot below the header as the
		// personal message cell. It stays GONE until the cell is tapped.
		personalMsgText = new EditBox(activity, listener);
		personalMsgText.setLayoutParams(params1);
		personalMsgText.setBackgroundResource(R.drawable.cell_single);
		personalMsgText.setHint("Enter Personal Message");
		personalMsgText.setSingleLine(true);
		personalMsgText.setEllipsize(TextUtils.TruncateAt.END);
		personalMsgText.setHorizontallyScrolling(true);
		personalMsgText.setTextColor(Color.BLACK);
		personalMsgText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		personalMsgText.setVisibility(View.GONE);
		personalMsgText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					// Returning false leaves the editor action to its default handling after the
					// message is saved.
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						personalMsg();
						return false;
					}
				});

		cellGroup.addView(personalMsgText);

		personalMsgLabel = new TextView(activity);
		personalMsgLabel.setBackgroundColor(Color.TRANSPARENT);
		personalMsgLabel.setGravity(Gravity.CENTER_VERTICAL);
		personalMsgLabel.setTextSize(17f);
		personalMsgLabel.getPaint().setFakeBoldText(true);
		personalMsgLabel.setTextColor(Color.parseColor("#375f8d"));
		personalMsgLabel.setGravity(Gravity.CENTER);
		personalMsgLabel.setSingleLine(true);
		personalMsgLabel.setEllipsize(TextUtils.TruncateAt.END);
		personalMsgCell.addView(personalMsgLabel, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Same placeholder rule as fillPersonalMessage, applied to the initial state.
		if (dbAdapter.personalMsg.equalsIgnoreCase(""))
			personalMsgLabel.setText("- - - -");
		else
			personalMsgLabel.setText(dbAdapter.personalMsg);
	}

	// initialize hyper link
	private void initLink() {
		// The link is centred below the personal message cell. The vibration panel anchors to its
		// id.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, PERSONAL_CELL_ID);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = 10;
		linkTextView = new TextView(activity);
		linkTextView.setId(LINK_VIEW_ID);
		linkTextView.setLayoutParams(params);
		linkTextView.setTextSize(16f);
		// LinkMovementMethod makes the anchor in the HTML text respond to taps.
		linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
		linkTextView
				.setText(Html
						.fromHtml("<a href='http://www.product-site.example'>www.product-site.example</a>"));
		cellGroup.addView(linkTextView);
	}

	/**
	 * Builds a horizontal Yes/No RadioGroup. The given ids go on the buttons, so the checkedId
	 * passed to onCheckedChanged equals one of these constants. The group is right-aligned and
	 * vertically centred inside its parent cell, and this class is registered as its listener.
	 */
	private RadioGroup getSegmentControl(short id_yes, short id_no) {
		RadioGroup group = new RadioGroup(app);
		group.setOrientation(RadioGroup.HORIZONTAL);
		SegmentControl yesOption = new SegmentControl(activity,
				BarButtonType.Group_First);
		yesOption.setText("Yes");
		yesOption.setId(id_yes);
		SegmentControl noOption = new SegmentControl(activity,
				BarButtonType.Group_Last);
		noOption.setText("No");
		noOption.setId(id_no);
		group.addView(yesOption);
		group.addView(noOption);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		group.setLayoutParams(params);
		group.setOnCheckedChangeListener(this);
		return group;
	}

	/**
	 * Stacked below the link, with the same Yes/No control as the offline cell.
	 */
	private void initVibrationPanel() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, cellHeight);
		params.addRule(RelativeLayout.BELOW, LINK_VIEW_ID);
		params.topMargin = 10;
		viberationCell = new Cell(activity, "Vibrate On Buzz");
		viberationCell.setId(VIBRATION_CELL_ID);
		viberationCell.setLayoutParams(params);
		viberationCell.setPadding(5, 5, 5, 5);
		cellGroup.addView(viberationCell);

		vibrate_group = getSegmentControl(VIBERATION_YES_ID, VIBERATION_NO_ID);
		vibrate_yes = (SegmentControl) vibrate_group.findViewById(VIBERATION_YES_ID);
		vibrate_no = (SegmentControl) vibrate_group.findViewById(VIBERATION_NO_ID);
		viberationCell.addView(vibrate_group);
	}

	// initialize clear chat history panel
	private void initclearChatHistoryPanel() {
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, cellHeight);
		parameters.addRule(RelativeLayout.BELOW, VIBRATION_CELL_ID);
		parameters.topMargin = 10;
		clearHistoryCell = new Cell(activity, CellType.Single);
		clearHistoryCell.setId(CLEAR_CELL_ID);
		clearHistoryCell.setLayoutParams(parameters);
		clearHistoryCell.setOnClickListener(this);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView textview = new TextView(activity);
		textview.setLayoutParams(params1);
		textview.setText("Clear Chat Messages");
		textview.setTextColor(Color.BLACK);
		textview.getPaint().setFakeBoldText(true);
		textview.setTextSize(17f);

		clearHistoryCell.addView(textview);
		cellGroup.addView(clearHistoryCell);
	}

}
