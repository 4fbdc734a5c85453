package privalia.outlookmessenger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import callbacks.Callback_others;
import callbacks.Callback_userlist;
import callbacks.MenuCallback;

import control.PopupView;

import database.DataBaseAdapter;

import service.NetWorkState;
import service.OmChatService;

public class ActivityUserlist extends FragmentActivity implements Callback_userlist,Callback_others,MenuCallback {

	private MyApplication app=null;
	private Toast toast=null;
	private DataBaseAdapter dbAdapter=null;
	private Intent loginIntent=null;
	private Intent settingsIntent=null;
	private Display display=null;
	private ServiceReceiver receiver_service=null;
	private Intent extra=null;
	private Resources resources=null; 
	private final short LOGININTENT_REQUESTCODE=5;
	private final short REQUST_CODE_SETTINGSINTENT=6;
	private PopupView popupview=null;
	private SettingsLayout layout_settings=null;
	private FragmentManager manager=null; 
	private Userlist fragment_userlist=null;
	private ChatActivity fragment_chats=null;
	private Intent serviceIntent=null;
	private OmChatService chatService=null;
	private MenuItem settingsMenuItem=null;
	private MenuItem logoffMenuItem=null;
	private MenuItem aboutMenuItem=null;
	private MenuItem exitMenuItem=null;
	private final short SETTINGS_MENU_ID=1;
	private final short LOGOFF_MENU_ID=2;
	private final short EXIT_MENU_ID=4;
	private final short ABOUT_MENU_ID=5;
	private final String LOGIN="Login";
	private final String LOGOFF="LogOff";
	private AlertDialog aboutDialog=null;
	
	/** Initializing Variable on creation of activity  */
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (MyApplication) getApplication();
		resources = app.getResources();
		dbAdapter = app.getDataBaseAdapter();
		extra = getIntent();
		toast = Toast.makeText(app, null, Toast.LENGTH_LONG);
		display = getWindowManager().getDefaultDisplay();
		serviceIntent = new Intent(this,OmChatService.class);
		settingsIntent = new Intent(this, Settings.class);
		loginIntent = new Intent(app, LoginActivity.class);
		manager = getSupportFragmentManager();
		setContentView(R.layout.main);		
		fragment_userlist = (Userlist)manager.findFragmentById(R.id.fragment_userlist);		
		fragment_chats = (ChatActivity)manager.findFragmentById(R.id.fragment_chats);
		
		if(fragment_chats!=null)
		{
			fragment_chats.initAdapter("");
			layout_settings = new SettingsLayout(this, (short) display.getWidth(),
					(short) display.getHeight());
			PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							processSettingsValue(layout_settings.getData());
						}
					};
			popupview = new PopupView(this, listener);
			popupview.setContentView(layout_settings.getView());
		}
				
		IntentFilter filter = new IntentFilter();
		filter.addAction("Service Bind");
		filter.addAction("Service UnBind");
		receiver_service = new ServiceReceiver();
		registerReceiver(receiver_service, filter);
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		String empty = "";
		if (dbAdapter.isSettingsEmpty()) {
			lanuchLoginActivity(true);
		} else {
			dbAdapter.readSettings();
			if (!(dbAdapter.passWord.equalsIgnoreCase(empty))
					&& !(dbAdapter.userName.equalsIgnoreCase(empty))
					&& !(dbAdapter.serverAddress.equalsIgnoreCase(empty))) {
				Log.v(" log off value "," "+app.logOff);
				if (!app.logOff) // if not log off	
				{
					_bindService();
					if(app.isTablet && extra.hasExtra("privalia.outlookmessenger.userid")){
						_startActivityForResult(extra, (short)0);
					}
				}
				else {
					if (app.exit) {
						app.exit = false;
						connect();
					} else if (app.signInFromAnotherLocation) {
						app.signInFromAnotherLocation = false;
						fragment_userlist.showAlert("Signed In From Another Location !");
					} else if (app.serverStopped) {
						app.serverStopped = false;
						fragment_userlist.showAlert("Server Stopped");
					} else if (app.netWorkState == NetWorkState.NOT_CONNECTED) {
						toast.setText(" No NetWork ");
						toast.show();
					} else {
						lanuchLoginActivity(false);
					}
				}
			} else
				lanuchLoginActivity(false);// launch login activity
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return super.onTouchEvent(me);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		settingsMenuItem = menu.add(0, SETTINGS_MENU_ID, 0, "Settings");
		settingsMenuItem.setIcon(android.R.drawable.ic_menu_preferences);
		aboutMenuItem = menu.add(0, ABOUT_MENU_ID, 0, "About");
		aboutMenuItem.setIcon(android.R.drawable.ic_menu_info_details);
		logoffMenuItem = menu.add(0, LOGOFF_MENU_ID, 0, "LogOff");
		logoffMenuItem.setIcon(android.R.drawable.ic_menu_set_as);
		exitMenuItem = menu.add(0, EXIT_MENU_ID,0,"Exit");
		exitMenuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (app.logOff) {
			logoffMenuItem.setTitle(LOGIN);
		}
		if (app.netWorkState == NetWorkState.NOT_CONNECTED)
			logoffMenuItem.setVisible(false);
		else
			logoffMenuItem.setVisible(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SETTINGS_MENU_ID:
			showSetting();
			break;
		case LOGOFF_MENU_ID:
			logOffMenu();
			break;
		case EXIT_MENU_ID:
			exitMenu();
			break;
		case ABOUT_MENU_ID:
			showAbout();
			break;
		}
		return true;
	}
	
	@Override
	public void showSetting() {
		startActivityForResult(settingsIntent, REQUST_CODE_SETTINGSINTENT);
	}
	
	@Override
	public void exitMenu() {
		exit();
		logOff();
	}

	@Override
	public void logOffMenu() {
		try {
			if (logoffMenuItem.getTitle().equals(LOGOFF)) {
				forceLogoff();
			} else {
				logIn();
			}
		} catch (Exception e) {
			forceLogoff();
		}
	}
	
	private void forceLogoff() {
		fragment_userlist.setClearInfo(true);
		logOff();
	}

	@Override
	public void showAbout() {
		if(aboutDialog==null)
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("About");
			builder.setPositiveButton("Ok", null);
			
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.about_layout, null,false);
			TextView aboutText = (TextView)v.findViewById(R.id.about_textView);
	
			aboutDialog=builder.create();
			aboutDialog.setCanceledOnTouchOutside(true);
			aboutDialog.setView(v,0,0,0,0);
			
			String about=
					  "<font color='#000000'>"
					+ resources.getString(R.string.app_name)
					+ " for Android:<br/>Version "
					+ resources.getString(R.string.version)
					+ "<br/></font>"
					
					+ "<a href='http://www.vendor.example'>www.vendor.example</a><br/><br/>"
					
					+ "<font color='#000000'>All rights reserved for "
					+ "Vendor Labs." 
					
					+ "<br/><br/>Disclaimer: This software is distributed and licensed on an \"as is\" basis and no warranties or guarantees of any kind are promised by the manufacturer <b>\"Vendor Labs\"</b>."
					
					+ "</font>";
			
			aboutText.setMovementMethod(LinkMovementMethod.getInstance());
			aboutText.setPadding(2, 2, 2, 2);
			aboutText.setText(Html.fromHtml(about));
		}
		aboutDialog.show();
	}

	private void logOff() {
		_unbindService();
		app.netWorkState = NetWorkState.UNKNOWN;
		app.logOff = true;
		try{chatService.stopread();}catch(Exception e){}
		app.disConnectServer(false);
	}

	private void logIn() {
		_startService();
		_bindService();
		logoffMenuItem.setEnabled(false);
	}

	private void exit() {
		app.netWorkState = NetWorkState.UNKNOWN;
		app.exit = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragment_userlist.isSearchBoxEmpty())
				return true;
			else {

				fragment_userlist.searchInfoVisibility(View.INVISIBLE);
				fragment_userlist.setSerarchBoxText("");
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			fragment_userlist.showPopup();
			return true;
		}
		return false;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		setApplicationOpen(true);
		fragment_userlist.printChatWindowCount();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		setApplicationOpen(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver_service);
		_unbindService();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(fragment_chats!=null)
			fragment_chats.dismissPopup();
		if(popupview!=null)
			popupview.onDismiss(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGININTENT_REQUESTCODE) {
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
		else if(requestCode==fragment_userlist.REQUEST_CODE_CHATINTENT){
			setApplicationOpen(true);
		}
		else if(requestCode==REQUST_CODE_SETTINGSINTENT){
			if(resultCode==RESULT_OK)
				processSettingsValue(data);
		}
		else if(requestCode==app.getFileChooserIntentRequestCode()){
			if(resultCode==RESULT_OK){
				Uri fileuri=data.getData();
				String[] fileinfo=app.getFileDetail(fileuri);
				fragment_chats.saveFileInfo(fileinfo[0],fileinfo[1]);
			}
		}
	}

	private void processSettingsValue(Intent data) {
		
		if (data.getBooleanExtra("privalia.outlookmessenger.showofflineusers", false)) {
			dbAdapter.filterGroup();
			fragment_userlist.refreshUserList();
		}
		
		if ((data.getBooleanExtra("privalia.outlookmessenger.personalMessage", false))) {
			// packet: command byte, user id, token, personal message, token, end marker. Without a
			// bound service it is not sent; the next login carries the stored message.
			String personalMsgPack = "\u0006"
					+ app.link_user_Id + "<D<"
					+ dbAdapter.personalMsg + "<D<"
					+ "C";
			if (chatService != null)
				chatService.Pack(6, "", personalMsgPack, false, false, false);
		}
	}

	@Override
	public void connect() {
		String[] info = { dbAdapter.serverAddress, dbAdapter.userName,
				dbAdapter.passWord };
		app.loginprocess = null;
		app.loginprocess = new LoginProcess(this, true, dialogClickListener,onCancelListener);
		app.loginprocess.execute(info);
	}
	
	@Override
	public void lanuchLoginActivity(boolean add) {
		loginIntent.putExtra("privalia.outlookmessenger.add", add);
		startActivityForResult(loginIntent, LOGININTENT_REQUESTCODE);
	}
	
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			lanuchLoginActivity(false);
		}
	};
	
	private DialogInterface.OnCancelListener onCancelListener=new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			lanuchLoginActivity(false);
		}
	};
	
	@Override
	public void _finish() {
		finish();
	}
		
	@Override
	public void dismissDialogBox() {
		try{app.loginprocess.progressDialog.dismiss();}
		catch(Exception ex){}
	}

	@Override
	public void _startActivityForResult(Intent intent, short code) {
		if(app.isTablet){
			if(intent.hasExtra("privalia.outlookmessenger.userid")){
				fragment_chats.clearEmptyChats();
				fragment_chats.setUserKey(intent.getStringExtra("privalia.outlookmessenger.userid"));
				fragment_chats.showChat();
				fragment_chats.moveToChat();
			}else{
				fragment_chats.showChatList();
			}
		}else{
			startActivityForResult(intent, code);
		}
	}

	@Override
	public void _startActivity(Intent intent) {
		startActivity(intent);
	}
	
	@Override
	public void logoffmenu_visibility(boolean visibility) {
		try{logoffMenuItem.setVisible(visibility);}catch(Exception e){}
	}
	
	@Override
	public void logffmenu_loginTitle() {
	}
	
	@Override
	public void logoffmenu_logoffTitle() {
		try{logoffMenuItem.setTitle(LOGOFF);}catch(Exception e){}
	}
	
	@Override
	public void logoffmenu_enable(boolean value) {
		try{logoffMenuItem.setEnabled(value);}catch(Exception ex){}
	}
	
	@Override
	public void _startService() {
		startService(serviceIntent);
	}
	
	@Override
	public void _stopService() {
		fragment_userlist.hideNavigationBarButtons();
		_unbindService();
		stopService(serviceIntent);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		/**
		 * Called when the connection with the service is established.
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			chatService = ((OmChatService.ServiceBinder) binder)
					.getService();
			if(app.isTablet){
				fragment_chats.setChatService(chatService);
			}
			if (app.authentication) {
				fragment_userlist.showNavigationBarButtons();
			}
		}

		/**
		 * Called when the connection with the service disconnects
		 * unexpectedly.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			toast.setText("Service Disconnected ");
			toast.show();
			chatService = null;
		}
	};

	@Override
	public void _bindService() {
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void _unbindService() {
		try {
			unbindService(mConnection);
		} catch (Exception e) {
		}
	}
	@Override
	public void setApplicationOpen(boolean value){
		app.applicationOpen=value;
	}	
	@Override
	public void openFileChooser() {
		try{
			startActivityForResult(app.getFileChooserIntent(), app.getFileChooserIntentRequestCode());
		}catch(ActivityNotFoundException ex){
			Toast.makeText(this, "Please Install File Manager Application To Pick A File.", Toast.LENGTH_LONG).show();
		}
	}
	
	private class ServiceReceiver extends BroadcastReceiver {
		String action = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (action.equalsIgnoreCase("Service Bind")) {
				_bindService();
			} else if (action.equalsIgnoreCase("Service UnBind")) {
				_unbindService();
			}
		}
	}
}
