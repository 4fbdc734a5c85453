/*
 * A fragment builds its whole screen in code and reacts to broadcasts about the session. It
 * creates a navigation bar with indicator buttons, a hidden search panel, an expandable list of
 * users read from the database, a centred launcher image and a "no matches" label, all inside one
 * relative layout. onAttach must run first, since it stores the activity and casts it to both
 * callback interfaces; onCreate then opens the database adapter and registers the receiver, and
 * onCreateView adds the views in an order later layout rules depend on. The list cursor is shared
 * by the delayed loader, the two refresh methods and the receiver, and each refresh closes the old
 * cursor before handing a new one to the adapter. Typing in the search box swaps in a filtered
 * cursor, while broadcasts drive refreshes, dialogs and calls back into the host activity.
 */
package privalia.outlookmessenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import callbacks.Callback_userlist;
import callbacks.MenuCallback;

import control.EditBox;
import control.Indicator;
import control.MessageIndicator;

import database.DataBaseAdapter;

import databaseAdapter.UserListAdapter;

import java.util.LinkedHashMap;

import panel.BackgroundViewRelative;
import panel.NavigationBar;
import panel.OnPopupListClickListener;
import panel.Popup;
import panel.PopupListView;

import service.NetWorkState;

/**
 * The fragment is itself the listener for clicks, child clicks, text edits, long clicks, scrolling
 * and popup items, so each callback tells its sources apart by comparing the view or by position.
 */
public class Userlist extends Fragment implements OnClickListener,OnChildClickListener,TextWatcher,OnItemLongClickListener,OnScrollListener,OnPopupListClickListener{
	
	/**
	 * Set in onAttach; dialogs, views and system services are all built from it, so it must be
	 * present before onCreate runs.
	 */
	private Activity activity = null;
	private Callback_userlist mCallback = null;
	private MenuCallback menuCallback = null;
	private BackgroundViewRelative container = null;
	private MyApplication app = null;
	private Display display = null;
	private Resources resources = null;
	private DataBaseAdapter dbAdapter = null;
	/**
	 * Group cursor currently shown by the adapter; null until the loader runs 100 ms after the
	 * view is built, then replaced on every refresh.
	 */
	private Cursor cursor = null;
	/**
	 * One toast created with no text and reused; each setText followed by show replaces the
	 * previous message instead of queuing a new toast.
	 */
	private Toast toast = null;
	private InputMethodManager inputMethodManager = null;
	
	private Intent intentUserInfo = null;
	/**
	 * Consumed once by the receiver's log-off branch, which resets it, clears stored
	 * authentication and opens the login screen.
	 */
	private boolean clearLoginInfo = false;
	
	protected final short REQUEST_CODE_CHATINTENT = 4;
	
	//Global handler
	
	private Runnable runnabel_LoadUserList = null;
	/**
	 * Created in initUserList, so it stays null until onCreateView has run; it schedules the
	 * loader, the loading dialog and its auto-dismiss.
	 */
	private Handler handler = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Posted 20000 ms after the loading dialog appears so the dialog closes on its own; the empty
	 * catch keeps a null or detached dialog from crashing.
	 */
	private Runnable ruunable_DimissDialog = new Runnable() {
		@Override
		public void run() {
			try {
				progressDialog.dismiss();
				navbar.invalidate();
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Posted 500 ms after a successful authentication; app.applicationOpen is read when it runs,
	 * not when it is posted.
	 */
	private Runnable runable_showDialog = new Runnable() {
		
		@Override
		public void run() {
			if(app.applicationOpen){
				showLoadUserAlert();
			}
		}
	};
	
	
	//Navigation Bar
	
	private NavigationBar navbar = null;
	/**
	 * Ids for relative layout rules; NAVBAR_ID and ID_SEARCH_PANEL are anchors among the
	 * container's children, while ID_MESSAGE and ID_OVERFLOW are anchors inside the navigation
	 * bar.
	 */
	private final short NAVBAR_ID = 1;
	private final short ID_MESSAGE = 1;
	private final short ID_SEARCH_PANEL = 2;  
	private final short ID_OVERFLOW = 3;
	
	private Indicator indicator_oflow = null;
	private Indicator searchIndicator = null;
	
	//SearchPanel 
	
	private LinearLayout searchPanel = null;
	private FrameLayout searchCell = null;
	private EditText searchText = null;
	/**
	 * True while the search panel is open; the receiver skips plain list refreshes then, so a
	 * broadcast does not replace filtered results with the full list.
	 */
	private boolean searchOn = false;
	private TextView searchInfoView = null;
	
	private ImageView imageView = null;
	
	private MessageIndicator messageIndicator = null;
	
	//popup
	
	private PopupListView popupview = null;
	/**
	 * Keeps the items in insertion order, which is the order positions 0 to 3 in onPopupItemClick
	 * assume.
	 */
	private LinkedHashMap<String, Integer> popupitems = null;
	
	//alertDialog
	
	private AlertDialog.Builder builder = null;
	private AlertDialog dialog = null;
	private AlertDialog infoDialog = null;
	
	// Other
	
	private String userId = null;
	private Intent chatIntent = null;
	private ExpandableListView userList = null;
	private UserListAdapter adapter = null;
	private UserlistReceiver receiver = new UserlistReceiver();
	private Handler keyBoardHandler = new Handler();
	/**
	 * Posted by showKeyBoard 200 ms after focus is requested, giving the field time to take focus
	 * before the synthetic tap at (0,0).
	 */
	private Runnable tapSearchText = new Runnable() {
		
		@Override
		public void run() {
			//Inject tap event to trigger the cursor on search bar 
			searchText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,0,0,0));
			searchText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,0,0,0));
		}
	};
	
	//Methods	______________________________________________________________________
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity = activity;
		// Both casts throw ClassCastException if the host activity does not implement the
		// interface.
		mCallback = (Callback_userlist) activity;
		menuCallback = (MenuCallback) activity;
	}
	
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		app = (MyApplication) activity.getApplication();
		resources = getResources();
		// The toast is made without being shown, which is why the lint warning is suppressed; it
		// is shown later after setText.
		toast = Toast.makeText(app, null, Toast.LENGTH_LONG);
		inputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
		dbAdapter = app.getDataBaseAdapter();
		// Opened before the delayed loader reads any cursor.
		dbAdapter.open();
		display = activity.getWindowManager().getDefaultDisplay();
		// The five actions are matched in UserlistReceiver with equalsIgnoreCase; registering here
		// and unregistering in onDestroy keeps the receiver active for the fragment's whole life,
		// not only while its view exists.
		IntentFilter filter = new IntentFilter("Userlist");
		filter.addAction("Reconnect");
		filter.addAction("Authentication");
		filter.addAction("ChatWindowList");
		filter.addAction("Connection Failed");
		activity.registerReceiver(receiver, filter);
		// Both intents are built once and reused, with the user id extra added or removed on each
		// use.
		chatIntent = new Intent(app,Activity_Chats.class);
		intentUserInfo = new Intent(app,UserInfoActivity.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		//Adding background view 					
	    short screenWidht = (short) display.getWidth();
	    short screenHeight = (short) display.getHeight();
		container = new BackgroundViewRelative(activity, screenWidht, screenHeight); 
		
		// Order matters: the search panel is placed below NAVBAR_ID, and the list and the info
		// label below ID_SEARCH_PANEL. The image and the label are added after the list, so they
		// draw on top of it.
		initNavigationBar();
		initSearchPanel();
		initUserList();
		initImageView();
		initSearchInfoView();
		initpopuplist();
		
		return container;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		try{
			// The catch covers the case where no loading dialog has been shown yet and
			// progressDialog is still null.
			progressDialog.dismiss();
		}catch (Exception e) {
		}
	}
	
	//check whether an active data connection is present
	public boolean isDataConnectionOn()
	{
		// getActiveNetworkInfo returns null when no network is active; the resulting
		// NullPointerException is caught and the method returns false.
		boolean connected = false;
	    ConnectivityManager connectionManager = (ConnectivityManager)activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
	    try
	    {
	    if (connectionManager.getActiveNetworkInfo().isConnected())
	    {
	    	Log.v("ConStatus","Data Connection On");
	        connected=true;
	    }else{   	
	    	Log.v("ConStatus","Data Connection off");
	    }  
	    }catch(NullPointerException e)
	    {
	    	Log.d("ConStatus", "No Active Connection");
	    }
	    return connected;
	}
	
	//Hide the navigation bar buttons
	protected void hideNavigationBarButtons(){
		// Only hides the buttons; the receiver shows the launcher image separately.
		messageIndicator.setVisibility(View.INVISIBLE);
		searchIndicator.setVisibility(View.INVISIBLE);
		indicator_oflow.setVisibility(View.INVISIBLE);
	}
	
	//Hide the launcher image and show the navigation bar buttons
	protected void showNavigationBarButtons(){
		imageView.setVisibility(View.INVISIBLE);
		messageIndicator.setVisibility(View.VISIBLE);
		searchIndicator.setVisibility(View.VISIBLE);
		indicator_oflow.setVisibility(View.VISIBLE);
		navbar.invalidate();
	}
	
	private void expandAllGroups(){
		// The catch covers calls made before the loader has created the adapter.
		try{
			for(short i=0;i<adapter.getGroupCount();i++){
				userList.expandGroup(i);
			}
		}catch(Exception e){
			Log.v("Group expand exception ", " "+e.getMessage());
		}
	}
	
	/**
	 * Tablets skip this. Single-digit counts get a leading space so the text stays two characters
	 * wide: 7 becomes " 7", 12 becomes "12", and 0 clears the badge.
	 */
	protected void printChatWindowCount(){
		if(!app.isTablet){
			short count = app.getChatWindowCount();
			if(count != 0){
				if(count < 10){
					messageIndicator.messageCount = " ";
				}else{
					messageIndicator.messageCount = "";
				}
				messageIndicator.messageCount = messageIndicator.messageCount + count;
			}else{
				messageIndicator.messageCount = "";
			}
			messageIndicator.invalidate();
		}
	}
	
	public void showPopup(){
		popupview.show(indicator_oflow);
	}
	
	/**
	 * Synchronized with the filtered overload because both swap the shared cursor. The constraint
	 * is cleared before rereading all groups. Exceptions, such as a null cursor before the loader
	 * has run, are swallowed.
	 */
	protected synchronized void refreshUserList(){
		try{
			adapter.setConstraint("");
			cursor.close();
			cursor = dbAdapter.readGroup();
			adapter.changeCursor(cursor);
			expandAllGroups();
		}catch(Exception e){
		}
	}
	
	/**
	 * The caller hides the "no matches" label first, so this only needs to show it when the
	 * filtered cursor has zero rows. The previous cursor is closed before the new one is
	 * installed.
	 */
	private synchronized void refreshUserList(Cursor fillterdCursor){
		cursor.close();
		adapter.setConstraint(searchText.getText());
		if(fillterdCursor.getCount() == 0){
			searchInfoVisibility(View.VISIBLE);
		}
		cursor = fillterdCursor;
		adapter.changeCursor(cursor);
		expandAllGroups();
	}
	
	/**
	 * The dialog is built once and reused with a new message. Both OK and cancelling, by back or a
	 * touch outside, lead to the login screen.
	 */
	protected void showAlert(String msg){
		if (dialog == null) {
			String okButton = "Ok";
			builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton(okButton,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCallback.lanuchLoginActivity(false);
						}
					});
			builder.setTitle("Info");
			builder.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mCallback.lanuchLoginActivity(false);
				}
			});
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			builder = null;
		}
		dialog.setMessage(msg);
		dialog.show();
	}
	
	/**
	 * Any earlier loading dialog is dismissed first, so only one is on screen. The new one is
	 * cancelable and is closed by ruunable_DimissDialog after 20 s at the latest.
	 */
	private void showLoadUserAlert(){
		try{
			progressDialog.dismiss();
		}catch(Exception e){
		}
		try{
			progressDialog = progressDialog.show(activity, "", " Loading Users ..... ", true, true, null);
			handler.postDelayed(ruunable_DimissDialog, 20000);
		}catch(Exception e){
		}
	}
	
	/**
	 * Item index 0 opens the user info screen for userId; index 1 opens a chat with that user.
	 */
	private void showUserInfoDialog(CharSequence name){
		if(infoDialog == null){
			builder = new AlertDialog.Builder(activity);
			CharSequence[] items = {"View Info","Chat"};
			builder.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						intentUserInfo.putExtra("privalia.outlookmessenger.userid",userId);
						mCallback._startActivity(intentUserInfo);
						break;
					case 1:
						openChat(userId);
						userId = null;
						break;
					default:
						break;
					}
				}
			});
			infoDialog = builder.create();
			infoDialog.setCanceledOnTouchOutside(true);
			builder = null;
		}
		infoDialog.setTitle(name);
		infoDialog.show();
	}
	
	// Show a Search Panel to Search User
	private void showSearch(){
		searchPanel.setVisibility(View.VISIBLE);
		searchOn = true;
		showKeyBoard();
	}
	
	//Hide Search Panel
	private void hideSearch(){
		searchInfoVisibility(View.INVISIBLE);
		searchText.setText("");
		searchOn = false;
		searchPanel.setVisibility(View.GONE);
		hideKeyBoard();
		adapter.notifyDataSetChanged();
		expandAllGroups();
	}
	
	//set Visibility for search Info
	protected void searchInfoVisibility(int state){
		searchInfoView.setVisibility(state);
	}

	//set text to search box
	protected void setSerarchBoxText(String text){
		searchText.setText(text);
	}
	
	//Show KeyBoard
	private void showKeyBoard(){
		searchText.requestFocus();
		keyBoardHandler.postDelayed(tapSearchText,200);
	}
	
	//Hide KeyBoard
	private void hideKeyBoard(){
		inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}
	
	/**
	 * Only an exactly empty box counts; text made of spaces is not empty here.
	 */
	protected boolean isSearchBoxEmpty(){
		return searchText.getText().toString().equalsIgnoreCase("");
	}
	
	protected void setClearInfo(boolean value){
		clearLoginInfo = value;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		try{
			// The container's stored size is refreshed from the display after a rotation or other
			// configuration change.
			container.height = (short) display.getHeight();
			container.width = (short) display.getWidth();
			container.invalidate();
		}catch(Exception e){
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		resources = null;
		display = null;
		// Matches the registration in onCreate. The cursor is closed only if it exists and is
		// still open.
		activity.unregisterReceiver(receiver);
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		keyBoardHandler = null;
		tapSearchText = null;
		adapter = null;
		chatIntent = null;
	}
	
	@Override
	public void onClick(View v){
		if(v == messageIndicator){
			// Removing the extra opens the chat screen without a specific user.
			chatIntent.removeExtra("privalia.outlookmessenger.userid");
			mCallback._startActivityForResult(chatIntent, REQUEST_CODE_CHATINTENT);
		}else if(v == searchIndicator){
			// The search icon toggles the panel depending on whether it is currently GONE.
			if(searchPanel.getVisibility() == View.GONE){
				navbar.invalidate();
				showSearch();
			}else{
				hideSearch();
			}
		}else if(v == indicator_oflow){
		    showPopup();
		}
	}
	
	@Override
	public void onPopupItemClick(Popup popup, short position, String title) {
		// Positions follow the insertion order in initpopuplist: settings, about, log off, exit.
		switch (position) {
		case 0:		
			menuCallback.showSetting();
			break;
		case 1:
			menuCallback.showAbout();
			break;
		case 2:
			menuCallback.logOffMenu();
			break;
		case 3:		
			menuCallback.exitMenu();
			break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		// Nothing is filtered while not connected. Text that trims to empty, such as "  ",
		// restores the full list; any other text, such as "an", installs a filtered cursor, and
		// the label reappears if it has zero rows.
		if(app.netWorkState != NetWorkState.NOT_CONNECTED){
			if(!editable.toString().trim().equalsIgnoreCase("")){
				searchInfoVisibility(View.INVISIBLE);
				refreshUserList(adapter.runQueryOnBackgroundThread(editable));
			}else{
				searchInfoVisibility(View.INVISIBLE);
				refreshUserList();
			}
		}
		searchCell.invalidate();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// The child_name tag holds the id used to open the chat.
		openChat(v.getTag(R.id.child_name).toString());
		return true;
	}
	
	private void openChat(String id){
		// Ids containing "@" are not opened as chats.
		if(!id.contains("@")){
			chatIntent.putExtra("privalia.outlookmessenger.userid", id);
			mCallback._startActivityForResult(chatIntent,REQUEST_CODE_CHATINTENT);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
		// The child_icon tag must parse as a short, or a NumberFormatException is thrown. Only 2
		// opens the info dialog. The listener is registered only on phones.
		short value = Short.parseShort(v.getTag(R.id.child_icon).toString());
		if(value == 1){
		}else if(value == 2){
			userId = v.getTag(R.id.child_name).toString();
			showUserInfoDialog(v.getTag(R.id.chatusers_name).toString());
		}
		return true;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollstate) {
		// Fling states leave app.istouching unchanged.
		if (scrollstate == OnScrollListener.SCROLL_STATE_IDLE) {
			app.istouching = false;
		} else if (scrollstate == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			app.istouching = true;
		}
	}

	//init methods
	
	private void initSearchPanel(){
		short padding_5 = (short) resources.getDimension(R.dimen.value_5);
		
		searchPanel = new LinearLayout(activity);
		searchPanel.setBackgroundColor(Color.parseColor("#c9d2d9"));
		searchPanel.setPadding(7, 7, 7, 7);
		searchPanel.setId(ID_SEARCH_PANEL);
		searchPanel.setVisibility(View.GONE);
		
		searchCell = new FrameLayout(activity);
		searchCell.setBackgroundResource(R.drawable.cell_single);
		searchCell.setPadding(padding_5, padding_5, padding_5, padding_5);
		
		// Declared final so the touch listener can measure it; the bounds start 2 pixels down.
		final Drawable icon_clear = resources.getDrawable(R.drawable.icon_clear);
		icon_clear.setBounds(0, 2, icon_clear.getIntrinsicWidth(), icon_clear.getIntrinsicHeight());
		
		searchText = new EditBox(activity, null);
		searchText.setBackgroundResource(R.drawable.white_bg);
		searchText.setCompoundDrawables(null, null, icon_clear, null);
		searchText.setSingleLine(true);
		searchText.setHorizontallyScrolling(true);
		searchText.setEllipsize(TextUtils.TruncateAt.END);
		searchText.setHint("Search User");
		searchText.setTextColor(Color.BLACK);
		searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		searchText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		//this is for clearing text when user tap on the clear icon [x]
		searchText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edit = (EditText)v;
				if(edit.getCompoundDrawables()[2] != null){
					if(event.getAction() == MotionEvent.ACTION_UP){
						// A touch that ends inside the icon's width at the right edge clears the
						// text: with width 400, right padding 10 and icon width 40, x must exceed
						// 350. Returning false lets the EditText still handle the touch normally.
						if(event.getX() > edit.getWidth() - edit.getPaddingRight() - icon_clear.getIntrinsicWidth()){
							edit.setText("");
						}
					}
				}
				return false;
			}
		});
		
		short heightCell = (short) resources.getDimension(R.dimen.height_cell);
		// The panel is 15 taller than the cell to leave room for its 7-pixel top and bottom
		// padding; a 48-pixel cell gives a 63-pixel panel.
		int heightCellWithPadding = heightCell + 15;
		searchCell.addView(searchText,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		searchPanel.addView(searchCell,LayoutParams.MATCH_PARENT,heightCell);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightCellWithPadding);
		params.addRule(RelativeLayout.BELOW, NAVBAR_ID);
		container.addView(searchPanel,params);
		
		// Every edit now runs afterTextChanged.
		searchText.addTextChangedListener(this);
	}
	
	private void initUserList(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, ID_SEARCH_PANEL);
		userList = new ExpandableListView(activity);
		userList.setBackgroundColor(Color.WHITE);
		container.addView(userList,params);
		
		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {Color.LTGRAY,Color.LTGRAY});
		userList.setDivider(d);
		userList.setDividerHeight(1);
		userList.setChildDivider(d);
		
		// filterGroup runs before readGroup. Listeners are attached only after the adapter exists,
		// so no callback fires against a null adapter.
		runnabel_LoadUserList = new Runnable() {
			@Override
			public void run() {
				dbAdapter.filterGroup();
				cursor = dbAdapter.readGroup();
				adapter = new UserListAdapter(cursor, activity);
				userList.setAdapter(adapter);
				userList.setOnChildClickListener(Userlist.this);
				userList.setOnScrollListener(Userlist.this);
				if(!app.isTablet){
					userList.setOnItemLongClickListener(Userlist.this);
				}
				expandAllGroups();
			}
		};
		
		handler = new Handler();
		// Runs on the main thread 100 ms later, after onCreateView has returned the container.
		handler.postDelayed(runnabel_LoadUserList, 100);
	}
	
	private void initImageView(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView = new ImageView(activity);
		imageView.setImageResource(R.drawable.icon_launcher);
		imageView.setLayoutParams(params);
		container.addView(imageView);
	}
	
	private void initSearchInfoView(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, ID_SEARCH_PANEL);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = (short) resources.getDimension(R.dimen.value_10);
		searchInfoView = new TextView(activity);
		searchInfoView.setLayoutParams(params);
		searchInfoView.setTextColor(Color.parseColor("#9c9c9c"));
		searchInfoView.setText("No matching users found");
		searchInfoVisibility(View.INVISIBLE);
		container.addView(searchInfoView);
	}
	
	private void initNavigationBar(){
		// Indicators are laid out right to left: overflow at the right edge, messages to its left,
		// search left of messages. All of them stay invisible until authentication succeeds.
		navbar =  new NavigationBar(activity, RelativeLayout.ALIGN_PARENT_LEFT);
		navbar.setTitle(resources.getString(R.string.app_name));
		navbar.setId(NAVBAR_ID);
		container.addView(navbar);

		short indicatorWidth = (short) resources.getDimension(R.dimen.width_indicator);
		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		indicator_oflow = new Indicator(activity,R.drawable.icon_overflow);
		indicator_oflow.setLayoutParams(params);
		indicator_oflow.setId(ID_OVERFLOW);
		indicator_oflow.setOnClickListener(this);
		indicator_oflow.setVisibility(View.INVISIBLE);
		navbar.addView(indicator_oflow);
		
		params = new RelativeLayout.LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.LEFT_OF, ID_OVERFLOW);
		messageIndicator = new MessageIndicator(activity,R.drawable.icon_chat);
		messageIndicator.setId(ID_MESSAGE);
		messageIndicator.setLayoutParams(params);
		messageIndicator.setOnClickListener(this);
		messageIndicator.setVisibility(View.INVISIBLE);
		navbar.addView(messageIndicator);
		
		params = new RelativeLayout.LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.LEFT_OF, ID_MESSAGE);
		searchIndicator = new Indicator(activity, R.drawable.icon_search);
		searchIndicator.setOnClickListener(this);
		searchIndicator.setLayoutParams(params);
		searchIndicator.setVisibility(View.INVISIBLE);
		navbar.addView(searchIndicator);
	}
	
	private void initpopuplist(){
		popupview = new PopupListView(activity, null);
		popupview.setOnPopupListClickListener(this);
		popupitems = new LinkedHashMap<String, Integer>();
		// The integer values are all 0, and the icon view is hidden afterwards.
		popupitems.put(resources.getString(R.string.menu_settings),0);
		popupitems.put(resources.getString(R.string.menu_about),0);
		popupitems.put(resources.getString(R.string.menu_logoff),0);
		popupitems.put(resources.getString(R.string.menu_exit),0);
		popupview.setItems(popupitems);
		popupview.hideIconView();
	}
	
	//_________________________________________________________________________________
	//Receives the broadcasts that update the user list
	
	private class UserlistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("Userlist")) {
				Log.v(" before refresh logoff value "," "+app.logOff);
				// On log-off the list is emptied and the launcher image shown. The first matching
				// condition decides what follows: exit, signed in elsewhere, server stopped, no
				// network, or a pending login clear. The one-shot flags are reset before the
				// alert, so a repeated broadcast does not show it again.
				if(app.logOff){
					cursor.close();
					adapter.notifyDataSetChanged();
					imageView.setVisibility(View.VISIBLE);
					if(app.exit){
						mCallback._finish();
					}else if (app.signInFromAnotherLocation) {
						app.signInFromAnotherLocation = false;
						showAlert("Signed in from another location!");
					} else if (app.serverStopped) {
						app.serverStopped = false;
						showAlert("Server Stopped. Try again Later.");
					}else if(app.netWorkState == NetWorkState.NOT_CONNECTED){
						mCallback.logoffmenu_visibility(false);
						hideNavigationBarButtons();
						toast.setText("No Network");
						toast.show();
					}else if(clearLoginInfo){
						clearLoginInfo = false;
						dbAdapter.clearAutentication();
						mCallback.lanuchLoginActivity(false);
					}
				}else if(!searchOn){
					refreshUserList();
				}
			} else if (action.equalsIgnoreCase("Authentication")) {
				mCallback.dismissDialogBox();
				// A missing extra makes getStringExtra return null and lands in the catch, as does
				// any callback exception. The catch still shows the buttons and schedules the
				// loading dialog when authentication succeeded, skipping only the menu title
				// change.
				try {
					mCallback.logoffmenu_visibility(true);
					mCallback.logoffmenu_enable(true);
					if (app.authentication) {
						showNavigationBarButtons();
						handler.postDelayed(runable_showDialog, 500);
						mCallback.logoffmenu_logoffTitle();
					} else {
						String info = intent.getStringExtra("privalia.outlookmessenger.general");
						if(!info.equalsIgnoreCase("")){
							toast.setText(info);
							toast.show();
						}
					}
				} catch (Exception e) {
					if (app.authentication) {
						showNavigationBarButtons();
						handler.postDelayed(runable_showDialog, 500);
					}
				}
			} else if (action.equalsIgnoreCase("ChatWindowList")) {
				printChatWindowCount();
			} else if (action.equalsIgnoreCase("Reconnect")) {
				try {
					// Failures while reconnecting are swallowed.
					mCallback.connect();
				} catch (Exception e) {
				}
			} else if (action.equalsIgnoreCase("Connection Failed")) {
				// A failed connection resets the log-off menu to its login state, enables it and
				// opens the login screen.
				mCallback.logffmenu_loginTitle();
				mCallback.logoffmenu_enable(true);
				mCallback.lanuchLoginActivity(false);
			}
		}
	 }
}
