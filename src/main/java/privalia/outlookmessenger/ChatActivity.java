package privalia.outlookmessenger;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import adapter.ChatUsersAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import callbacks.Callback_chats;
import callbacks.Callback_others;

import chatMessage.ChatUser;
import chatMessage.MessageAdapter;
import chatMessage.MessageDetail;
import chatMessage.MessageHistoryAdapter;
import chatMessage.MessageType;

import control.Indicator;
import control.MessageIndicator;
import control.PopupView;

import database.Column;
import database.DataBaseAdapter;

import emotion.EmotionPanel;

import fileoperations.FileInfo;
import fileoperations.FileStatus;
import fileoperations.SingleFileProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import panel.BackgroundView;
import panel.NavigationBar;
import panel.ToolBar;

import picker.GroupUsersPicker;
import picker.UserListPicker;

import service.Command;
import service.OmChatService;

import users.UserInfo;

public class ChatActivity extends Fragment implements View.OnClickListener,OnItemClickListener,TextWatcher{
	private MyApplication app = null;
	private Activity activity = null;
	private Callback_chats mCallback = null;
	private Callback_others mCallback_other = null;
	private BackgroundView container = null;
	
	private Resources resources = null;
	private String userKey = null;
	private String groupChatKey = null;
	private MessageDetail lastMessageDetail = null;
	private Command command = new Command();
	
	private Thread thread = null;
	private Intent extra = null;
	private short padding5;
	private short padding10;
	private Toast toast = null;
	private InputMethodManager mgr = null;
	private short unReadWindowcount = 0;
	private Thread unReadthread = null;
	private ClipboardManager clipboard = null;
	private Handler handler = null;
	
	private PopupView popupview_userinfo = null;
	private PopupView popupview_emotion = null;
	private UserInfoLayout layout_userinfo =null;
	private EmotionPanel emotionpanel = null;
	
	private TextView textview_typemessaging = null;
	private Handler refreshHandler = new Handler();
	
	private AlertDialog.Builder builder = null;
	private AlertDialog dialog = null;

	//navigation Bar Items
	private ImageView imageView = null;
	private final short IMAGVIEW_ID = 3;
	
	//view flipper
	private ViewFlipper flipper = null;
	private ListView chatUsersList = null;
	private TextView infoView = null;
	private ChatUsersAdapter chatListAdapter = null;
	
	private IntentFilter chatFilter = null;
	private IntentFilter chatPickerFilter = null;
	private IntentFilter chatListFilter = null;
	private IntentFilter shutDownFilter = null;
	
	private NavigationBar navbar = null;
	private MessageIndicator messageIndicator = null;
	private Indicator backIndicator = null;
	private Indicator indicator_clear = null;
	private Indicator indicator_info = null;
	private Indicator indicator_adduser = null;
	private Indicator indicator_removeuser = null;
	private final short ID_NAVBAR_LEFT_PANEL = 4;
	
	private DataBaseAdapter dbAdapter = null;
	private Cursor messageHistoryCursor = null;
	private Column column = null;
	private ContentValues values = null;
	private ContentValues insertValues = null;
	private ContentValues updateValues = null;
	
	//layout_chatView
	private RelativeLayout chatView = null;
	private final short CONTAINER_ID = 1;
	private final short TOPCONTAINER_ID = 2;
	//scroll view
	private final short SCROLLVIEW_ID = 3;
	private final short MESSAGE_HISTROY_ID = 4;
	
	//toolbar
	private final short TOOLBAR_ID = 5;
	private final short MESSAGE_TEXT_ID = 6;
	//chating status
	private final short TYPEING_TEXT_ID = 7;
	
	private UserInfo userInfo = null;
	
	private String groupMemberKeys = null;
	private SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
	
	private ScrollView scrollView = null;
	
	private ListView messageHistroyList = null;
	private MessageAdapter adapter = null;
	private MessageHistoryAdapter messageHistoryAdapter = null;
	private ArrayList<MessageDetail> messageList = null;
	private ChatUser chatUser = null;
	
	private UserListPicker userListPicker = null;
	private String ids = "";
	
	private GroupUsersPicker groupUserPicker = null;
	
	//Toolbar
	private ToolBar toolbar = null;
	private RelativeLayout layout_toolbarbuttons = null;
	private EditText messageText = null;
	private Button sendButton = null;
	private ImageView toolbar_arrow = null;
	
	//buttons
	private ImageView toolbarbuttons_buzz = null;
	private ImageView toolbarbuttons_emotion = null;
	private ImageView toolbarbuttons_fileTransfer = null;
	
	//toolbar view ids
	private final short SEND_BUTTON_ID = 1;
	private final short ARROW_BUTTON_ID = 2;
	
	private TextView messageHistory = null;
	private SpannableStringBuilder titleString = null;
	private SpannableStringBuilder msg = null;
	private String nameLabel = null;
	
	private OmChatService chatService = null;
	private boolean isChatReceiverRegistered = false;
	private ChatMessageReceiver messageReceiver = null;
	private PickerRefresher pickerRefreshReceiver = null;
	private ChatUnReadMessageReceiver unReadReceiver = null;
	private ServerShutDownReceiver shutDownReceiver = null;
	
	public ChatActivity(){
		super();
		chatUser = null;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.app = (MyApplication)activity.getApplication();	
		this.activity = activity;
		
		/*
		 * if Tablet PC -> no need to back chat activity
		 * else need to finish Main Activity and Go Back to Tab Home Screen
		 */
		if(app.isTablet){
			mCallback = new Callback_chats(){

				@Override
				public void _finish() {
					if(flipper.getCurrentView() == chatView){
						showChatList();
					}
				}

				@Override
				public void _bindService() {
					
				}

				@Override
				public void _unbindService() {
					
				}

				@Override
				public void _setResult(int resultCode) {
					
				}

				@Override
				public void setApplicationOpen(boolean value) {
					
				}
				
			};
		}else{
			mCallback = (Callback_chats) activity;
		}
		mCallback_other = (Callback_others) activity;
	}
	
	@Override
	@SuppressLint("ShowToast")
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.mgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		this.resources = getResources();
		this.extra = this.activity.getIntent();
		this.clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
		this.handler = new Handler();
		this.padding5 = (short) resources.getDimension(R.dimen.value_5);
		this.padding10 = (short) resources.getDimension(R.dimen.value_10);
		this.toast = Toast.makeText(app, null, Toast.LENGTH_SHORT);
		this.toast.setGravity(Gravity.CENTER,-5,-5);
		this.dbAdapter = app.getDataBaseAdapter();
		this.column = dbAdapter.column;
		this.values = new ContentValues();
		this.insertValues = new ContentValues();
		this.updateValues = new ContentValues();
		this.titleString = new SpannableStringBuilder("Me :\n");
		this.msg = new SpannableStringBuilder();
		mCallback._bindService();
		initReceiver();
		registerChatListReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle savedInstanceState) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		short screenWidth = (short) display.getWidth();
		short screenHeight = (short) display.getHeight();
		
		this.container = new BackgroundView(activity, screenWidth, screenHeight);
		this.container.setId(CONTAINER_ID);
		if(app.isTablet){
			initUserInfoPopup();
		}
		initEmotionPopup();
		initNavigationBar();
		initViewFlipper();
		initToolBar();
		initMessageHistoryList();
		userListPicker = new UserListPicker(activity,addUserListener,dbAdapter);
		initGroupUserPicker();
		
		if(app.isTablet){
			initChatusers();
		}else{
			if(extra.getStringExtra("privalia.outlookmessenger.userid")!=null){
				this.userKey = extra.getStringExtra("privalia.outlookmessenger.userid");
				initUserToChat();
			}else{
				unReadWindowcount = app.getChatWindowCount();
				if(unReadWindowcount == 1){
					this.userKey = app.getUnreadMsgUser();
					initUserToChat();
				}else{
					initChatusers();
				}
			}
		}
		return this.container;
	}
	
	protected void postCreate(){
		initAdapter();
		refreshHandler.postDelayed(runnable_messageHistroyRefresh, 50);
	}
	
	protected void setChatService(OmChatService chatService){
		this.chatService = chatService;
	}
	
	private void validateIsNewOrExistChatWindow(){
		synchronized(app.chatUsersMap){
			if(app.chatUsersMap.containsKey(userKey)){
				this.chatUser = app.chatUsersMap.get(userKey);
				this.lastMessageDetail = chatUser.getMessageDetail();
			}else{
				this.chatUser = app.newuser(userKey);
				this.lastMessageDetail = chatUser.getMessageDetail();
			}
		}
	}
	
	protected void refreshMessageHistroy(){
		try{
			messageHistoryCursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		messageHistoryCursor = null;
		try{
			messageHistoryCursor = dbAdapter.readAllMessageFrom(userKey);
			adapter.changeCursor(messageHistoryCursor);
		}catch(Exception ex){
		}
	}
	
	
	private void showAlert(){
		if(builder == null){
			builder = new AlertDialog.Builder(activity);
			builder.setTitle("Info");
			builder.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					closeChatWindow(false);
				}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					closeChatWindow(false);
				}
			});
			dialog = builder.create();
		}
		dialog.setMessage(chatUser.removeMsg);
		dialog.show();
	}
	
	private void refreshChatList(){
		synchronized(app.chatUsersMap){
			showChatListInfo();
			chatListAdapter.initGroup();
			chatListAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateChatListCount(){
		unReadWindowcount = app.getChatWindowCount();
		if(unReadWindowcount!=0){
			if(unReadWindowcount < 10){
				messageIndicator.messageCount = " ";
			}else{
				messageIndicator.messageCount = "";
			}
			messageIndicator.messageCount+=unReadWindowcount;
		}else{
			messageIndicator.messageCount = "";
		}
		messageIndicator.invalidate();
	}
	
	private void registerChatListReceiver(){
		activity.registerReceiver(unReadReceiver,chatListFilter);
		activity.registerReceiver(shutDownReceiver, shutDownFilter);
	}
	
	private void registerChatReceiver(){
		if(isChatReceiverRegistered==false){
			activity.registerReceiver(messageReceiver, chatFilter);
			activity.registerReceiver(pickerRefreshReceiver, chatPickerFilter);
			isChatReceiverRegistered = true;
		}
	}
	
	private void unRegisterRecvierAndService(){
		unRegisterChatListReceiver();
		unRegisterChatReceiver();
		mCallback._unbindService();
	}
	
	private void unRegisterChatListReceiver(){
		try{
			activity.unregisterReceiver(unReadReceiver);
			activity.unregisterReceiver(shutDownReceiver);
		}catch(Exception ex){
		}
	}
	
	private void unRegisterChatReceiver(){
		try{
			if(isChatReceiverRegistered){
				activity.unregisterReceiver(messageReceiver);
				activity.unregisterReceiver(pickerRefreshReceiver);
				isChatReceiverRegistered = false;
			}
		}catch(Exception ex){
		}
	}
	
	protected void unReadToRead(){
		unReadthread = null;
		unReadthread = new Thread(){
			public void run(){
				makeUnreadToRead();
			}
		};
		unReadthread.start();
	}
	
	private void makeUnreadToRead(){
		try{
			if(!userKey.equalsIgnoreCase("")){
				synchronized(values){
					String where = "key"+" = "+DatabaseUtils.sqlEscapeString(userKey);
					values.clear();
					values.put("isUnread",false);
					dbAdapter.updateMessage(values,where);
				}
			}
		}catch(Exception ex){
		}catch(Error er){
		}
	}
	
	private void setUserImage(){
		if(chatUser.info.onLine){
			if(chatUser.info.statusMsg.equalsIgnoreCase("")){
				if(chatUser.info.admin){
					if(chatUser.info.gender.equalsIgnoreCase("M")){
						imageView.setImageResource(R.drawable.icon_user_admin_men);
					}else{
						imageView.setImageResource(R.drawable.icon_user_admin_women);
					}
				}else{
					if(chatUser.info.gender.equalsIgnoreCase("M")){
						imageView.setImageResource(R.drawable.icon_user_men);
					}else{
						imageView.setImageResource(R.drawable.icon_user_women);
					}
				}
			}else{
				if(chatUser.info.admin){
					if(chatUser.info.gender.equalsIgnoreCase("M")){
						imageView.setImageResource(R.drawable.icon_user_admin_men_idle);
					}else{
						imageView.setImageResource(R.drawable.icon_user_admin_women_idle);
					}
				}else{
					if(chatUser.info.gender.equalsIgnoreCase("M")){
						imageView.setImageResource(R.drawable.icon_user_men_idle);
					}else{
						imageView.setImageResource(R.drawable.icon_user_women_idle);
					}
				}
			}
			setFileTransferIconVisibility(View.VISIBLE);
			setBuzzIconVisibility(View.VISIBLE);
		}else{
			if(chatUser.info.gender.equalsIgnoreCase("M")){
				imageView.setImageResource(R.drawable.icon_user_men_offline);
			}else{
				imageView.setImageResource(R.drawable.icon_user_women_offline);
			}	
			setFileTransferIconVisibility(View.GONE);
			setBuzzIconVisibility(View.GONE);
		}
	}
	
	private void setGroupChatImage(){
		imageView.setImageBitmap(chatListAdapter.getGroupChatImage());
		setFileTransferIconVisibility(View.GONE);
	}
	
	private void setChatListImage(){
		imageView.setImageResource(R.drawable.icon_chats);
	}
	
	private void setFileTransferIconVisibility(int visibility){
		toolbarbuttons_fileTransfer.setVisibility(visibility);
	}
	
	private void setBuzzIconVisibility(int visibility){
		toolbarbuttons_buzz.setVisibility(visibility);
	}
	
	private void setStackFromBottom(boolean value){
		messageHistroyList.setStackFromBottom(value);
	}
	
	private void setAnnouceMentImage(){
		imageView.setImageResource(R.drawable.icon_announcement);
	}
	
	private void showChatListInfo(){
		if(app.chatUsersMap.size()==0){
			infoView.setVisibility(View.VISIBLE);
		}else{
			infoView.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void hideKeyBoard(){
		mgr.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
	}
	
	protected void clearEmptyChats(){
		try{
			if(messageHistoryCursor.getCount() == 0){
				app.chatUsersMap.remove(userKey);
			}
		}catch(Exception ex){
			Log.v("Exception On Back Pressed", " " + ex.getMessage());
		}
	}
	
	protected void setActiveMember(){
		app.setActiveMember(userKey);
	}
	
	protected void clearActiveMember(){
		app.setActiveMember(null);
	}
	
	protected boolean isAnnouncement(){
		return chatUser.isAnnounceMent();
	}
	
	protected boolean isSingleChat(){
		return chatUser.isSingleChat();
	}
	
	protected boolean isGroupChat(){
		return chatUser.isGroupChat();
	}
	
	protected boolean isOnline(){
		return chatUser.info.onLine;
	}
	
	protected boolean isChatView(){
		return flipper.getCurrentView()==chatView;
	}
	
	protected String getUserIds(){
		return ids;
	}
	
	protected void updateMessageIndicator(){
		try{
			chatUser.unReadCount = 0;
			updateChatListCount();
		}catch(Exception ex){
		}
	}
	
	protected void clearNotification(){
		try{
			String[] datas = userKey.split("_");
			app.nmgr.cancel(Integer.parseInt(datas[1]));
		}catch(Exception ex){}
	}

	
	private void setMessageIndicatorVisibility(int visibility){
		messageIndicator.setVisibility(visibility);
	}
	
	private void setAddUserIndicatorVisibility(int visibility){
		indicator_adduser.setVisibility(visibility);
	}
	
	private void setRemoveUserIndicatorVisibility(int visibility){
		indicator_removeuser.setVisibility(visibility);
	}
	
	private void setUserInfoIndicatorVisibility(int visibility){
		indicator_info.setVisibility(visibility);
	}
	
	protected void addUser(){
		userListPicker.showDialog();
	}
	
	protected void removeUser(){
		try{
			groupUserPicker.showDialog();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void closeAllChatWindows(){
		mCallback.setApplicationOpen(false);
		if(app.chatUsersMap.size()!=0){
			for(String key : app.chatUsersMap.keySet()){
				chatUser = app.chatUsersMap.get(key);
				if(!(chatUser.isAnnounceMent() || chatUser.isSingleChat())){
					groupChatKey = key;
					sendGRV(app.link_user_Id, "BY ME");
				}
				dbAdapter.deleteMessageForUser(key);
				chatUser.clear();
				chatUser = null;
			}
			app.chatUsersMap.clear();
			refreshChatList();
			mCallback._setResult(Activity.RESULT_OK);
		}
		mCallback._finish();
	}
	
	protected void close(){
		if(isAnnouncement()){
			closeChatWindow();
		}else if(isSingleChat()){
			closeChatWindow();
		}else{
			closeChatWindow(true);
		}
	}
	
	private void closeChatWindow(){
		mCallback.setApplicationOpen(false);
		app.setActiveMember(null);
		unRegisterChatReceiver();
		messageHistoryCursor.close();
		chatUser.clear();
		dbAdapter.deleteMessageForUser(userKey);
		app.chatUsersMap.remove(userKey);
		chatUser = null;
		setUserKey(null);
		mCallback._setResult(Activity.RESULT_OK);
		mCallback._finish();
	}
	
	private void closeChatWindow(boolean isGrvExcute){
		mCallback.setApplicationOpen(false);
		app.setActiveMember(null);
		unRegisterChatReceiver();
		mCallback._setResult(Activity.RESULT_OK);
		if(isGrvExcute){
			sendGRV(app.link_user_Id,"BY ME");
		}
		messageHistoryCursor.close();
		chatUser.clear();
		dbAdapter.deleteMessageForUser(groupChatKey);
		app.chatUsersMap.remove(groupChatKey);
		mCallback._finish();
	}
	
	private void removeUserFromGroup(final String user,final String byMe){
		Thread t = new Thread(){
			public void run(){
				Log.v("Send Rmove User From Group Chat", ""+user);
				sendGRV(user, byMe);
			}
		};
		t.start();
	}
	
	private void sendGRV(String userKey,String byMe){
		if(!chatUser.linkUsers.isEmpty()){
			Iterator<String> iterate = chatUser.linkUsers.keySet().iterator();
			String link_id = null,uid = "";
			ArrayList<String> linkUserIds = null;
			while(iterate.hasNext()){
				link_id = iterate.next();
				uid = "";
				linkUserIds = chatUser.linkUsers.get(link_id);
				for(String userId : linkUserIds){
					uid+=userId+";";
				}
				if(!uid.equalsIgnoreCase("")){
					uid = uid.substring(0,uid.length()-1);
					String grv = null;
					if(byMe.equalsIgnoreCase("")){
						grv = "a"+userKey+"<D<"+app.link_user_Id+
								"<D<"+groupChatKey+"<D<O";
					}else{
						grv = "a"+userKey+"<D<"+app.link_user_Id+"<D<"+groupChatKey;
					}
					chatService.PackWithLS(command.SINGLE_USER, "L"+link_id, uid, grv,false);
				}
			}
			
		}
		if(!chatUser.remoteUsers.isEmpty()){
			String rid = "";
			for(String userId : chatUser.remoteUsers){
				rid+=userId+";";
			}
			if(!rid.equalsIgnoreCase("")){
				rid = rid.substring(0,rid.length()-1);
				String grv = null;
				if(byMe.equalsIgnoreCase("")){
					grv = "a"+userKey+"<D<"+app.link_user_Id+"<D<"+groupChatKey+
							"<D<O";
				}else{
					grv = "a"+userKey+"<D<"+app.link_user_Id+"<D<"+groupChatKey;
				}
				chatService.Pack(command.MULTIPLE_USER, rid, grv, false, true,false);
			}
		}
		if(!chatUser.otherUsers.isEmpty() && app.localServer){
			String otherId = "";
			for(String otherUserKey : chatUser.otherUsers){
				String[] split = otherUserKey.split("_");
				otherId+=split[1]+";";
			}
			if(!otherId.equalsIgnoreCase("")){
				otherId = otherId.substring(0,otherId.length()-1);
				String grv = null;
				if(byMe.equalsIgnoreCase("")){
					grv = "a"+userKey+"<D<"+app.link_user_Id+"<D<"+groupChatKey+
							"<D<O";
				}else{
					grv = "a"+userKey+"<D<"+app.link_user_Id+"<D<"+groupChatKey;
				}
				chatService.Pack(command.LOCAL_MULTIPLE_USER, otherId, grv, false, true,false);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		chatUser = null;
		mgr = null;
		app.setActiveMember(null);
		unRegisterRecvierAndService();
		ids = null;
		userKey = null;
		values.clear();
		insertValues.clear();
		updateValues.clear();
		values = null;
		insertValues = null;
		updateValues = null;
		lastMessageDetail = null;
		try{
			messageHistoryCursor.close();
		}catch(Exception ex){
		}
		messageHistoryCursor = null;
		userListPicker.clear();
		try{
			groupUserPicker.clear();
		}catch(Exception e){}
		userListPicker = null;
		groupUserPicker = null;
		chatFilter = null;
		chatListFilter = null;
		chatPickerFilter = null;
		shutDownFilter = null;
		messageReceiver = null;
		pickerRefreshReceiver = null;
		unReadReceiver = null;
		shutDownReceiver = null;
		dbAdapter = null;
		adapter = null;
		chatListAdapter = null;
		runnable_messageHistroyRefresh = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		try{userListPicker.dismissDialog();}catch(Exception e){}
		try{groupUserPicker.dismissDialog();}catch(Exception e){}
	}
	
	@Override
	public void onClick(View v) {
		if(v==sendButton){
			String message = messageText.getText().toString().trim();
			if(!message.equalsIgnoreCase("")){
				saveMessage(message,false);
				startThread(message);
				messageText.setText("");
			}
		}else if(v == messageIndicator){
			if(unReadWindowcount == 1){
				changeChatToAntoherUser();
			}else{
				showChatList();
			}
		}else if(v == backIndicator){
			mCallback.setApplicationOpen(false);
			clearEmptyChats();
			mCallback._finish();
		}else if(v == indicator_clear){
			if(flipper.getCurrentView()==chatView){
				close();
			}else{
				closeAllChatWindows();
			}
		}else if(v == indicator_info){
			showUserInfo();
		}else if(v == indicator_adduser){
			addUser();
		}else if(v == indicator_removeuser){
			removeUser();
		}else if(v == toolbar_arrow){
			switch(layout_toolbarbuttons.getVisibility()){
			case View.VISIBLE:
				layout_toolbarbuttons.setVisibility(View.GONE);
				break;
			case View.GONE:
				layout_toolbarbuttons.setVisibility(View.VISIBLE);
				break;
			}
		}else if(v == toolbarbuttons_buzz){
			if(isSingleChat()){
				saveMessage("BUZZ",true);
				sendBuzz();
			}else{
				toast.setText("Buzz not support in group chat.");
				toast.show();
			}
		}else if(v == toolbarbuttons_emotion){
			showEmotion();
		}else if(v == toolbarbuttons_fileTransfer){
			mCallback_other.openFileChooser();
		}
	}
	
	private void changeChatToAntoherUser(){
		setUserKey(app.getUnreadMsgUser());
		if(userKey != null){
			showChat();
		}
	}
	
	private void showUserInfo(){
		layout_userinfo.fillData(userKey);
		popupview_userinfo.show(indicator_info);
	}
	
	private void showEmotion(){
		hideKeyBoard();
		popupview_emotion.show();
	}
	
	public void dismissPopup(){
		popupview_emotion.onDismiss(true);
		if(popupview_userinfo != null){
			popupview_userinfo.onDismiss(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s.length() % 5 == 0 && s.length() != 0){
			sendTypingMsg();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	private void saveMessage(String message,boolean isBuzz){
		long time = System.currentTimeMillis();
		if(!message.equalsIgnoreCase("")){
			nameLabel = "Me";
			if(!lastMessageDetail.isYou){
				if(MyApplication.isMinuteSame(lastMessageDetail.time, time)){
					updateMessage(message, false, nameLabel,isBuzz);
				}else {
					newmessage(message, time, nameLabel, false,false,isBuzz);
				}
			}else{
				newmessage(message, time, nameLabel, false,false,isBuzz);
			}
		}
		nameLabel = null;
	}
	
	protected void saveFileInfo(String fileName, String filePath){
		boolean isRequestSend = false;
		if(filePath==null){
			toast.setText("you can send files stored locally on your device.");
			toast.show();
		}else{
			SingleFileProcess fileProcess = null;
			int id = app.getFileId();
			String fkey = id+"~"+app.link_user_Id+"0";
			if(chatUser.info.userserver.equalsIgnoreCase("true")){
				fileProcess = chatService.newFileToSend();
				fileProcess.setUserInfo(chatUser.info.displayName, chatUser.info.userserver);
				fileProcess.setvalues(true, false, false);
				String[] user_keys = userKey.split("_");
				String[] loginuser_keys = app.link_user_Id.split("_");
				if(user_keys[0].equalsIgnoreCase("0")){
					isRequestSend = fileProcess.initialize(filePath, fkey, fileName, false, userKey,"", false, "",
							user_keys[1]+"|"+loginuser_keys[1]+"|"+fkey, false, false);
				}else{
					isRequestSend = fileProcess.initialize(filePath, fkey, fileName, false, userKey,"", false,
							"","_"+user_keys[0]+"_"+user_keys[1]+"|"+loginuser_keys[1]+
							"|"+fkey, false, false);
				}
			}else if(app.localServer){
				fileProcess = chatService.newFileToSend();
				fileProcess.setUserInfo(chatUser.info.displayName, chatUser.info.userserver);
				fileProcess.setvalues(true, false, false);
				String[] user_keys = userKey.split("_");
				String[] loginuser_keys = app.link_user_Id.split("_");
				isRequestSend = fileProcess.initialize(filePath, fkey, fileName, false, userKey,"", false, "",
						user_keys[1]+"|"+loginuser_keys[1]+"|"+fkey, false, false);
			}
			FileInfo fileInfo = fileProcess;
			if(isRequestSend){
				app.files.put(fkey, fileInfo);
				long time = System.currentTimeMillis();
				if(!lastMessageDetail.isYou){
					long lastMinute = lastMessageDetail.time/(1000*60);
					long currentMinute = time/(1000*60);
					if(lastMinute==currentMinute){
						time = 0;
					}else{
						lastMessageDetail.time = time;
					}
				}else{
					lastMessageDetail.time = time;
				}
				
				lastMessageDetail.isYou = false;
				lastMessageDetail.message = filePath;
				updateValues.clear();
				updateValues.put("title", "Me:");
				updateValues.put("message", filePath);
				updateValues.put("key", userKey);
				updateValues.put("status", FileStatus.WAITING_SEND.getvalue());
				updateValues.put("filekey", fkey);
				updateValues.put("filesize", fileInfo.getSize());
				updateValues.put("time", time);
				updateValues.put("isYou", false);
				updateValues.put("isUnread",false);
				updateValues.put("isLeft",false);
				updateValues.put("isBuzz",false);
				updateValues.put("type", MessageType.FILE.getvalue());
				dbAdapter.insertMessage(updateValues);
				refreshMessageHistroy();
			}
		}
	}
	
	
	private void newmessage(String message,long time,String nameLabel,boolean isYou,boolean isLeft,boolean isBuzz){
		insertValues.clear();
		synchronized(lastMessageDetail){
			lastMessageDetail.message = message;
			lastMessageDetail.time = time;
			lastMessageDetail.title = nameLabel;
			lastMessageDetail.isYou = isYou;
			try{
				insertValues.put("message", message);
				insertValues.put("title", nameLabel);
				insertValues.put("time", time);
				insertValues.put("isYou", isYou);
				insertValues.put("key", userKey);
				insertValues.put("isLeft", isLeft);
				insertValues.put("isUnread", false);
				insertValues.put("isBuzz", isBuzz);
				insertValues.put("type", MessageType.MESSAGE.getvalue());
				if(!chatUser.info.onLine){
					insertValues.put("offlineto", true);
				}
				dbAdapter.insertMessage(insertValues);
				refreshMessageHistroy();
			}catch(Exception ex){
			}
		}
	}
	
	private void updateMessage(String message,boolean isYou,String nameLabel,boolean isBuzz){
		lastMessageDetail.message = message;
		lastMessageDetail.title = nameLabel;
		lastMessageDetail.isYou = isYou;
		try{
			updateValues.clear();
			updateValues.put("title", nameLabel);
			updateValues.put("message", message);
			updateValues.put("time", 0);
			updateValues.put("isYou", isYou);
			updateValues.put("isUnread", false);
			updateValues.put("isLeft", false);
			updateValues.put("key", userKey);
			updateValues.put("isBuzz", isBuzz);
			updateValues.put("type", MessageType.MESSAGE.getvalue());
			if(!chatUser.info.onLine){
				updateValues.put("offlineto", true);
			}
			dbAdapter.insertMessage(updateValues);
			refreshMessageHistroy();
		}catch(Exception ex){
			Log.v(" Update Exception ", " "+ex.getMessage());
		}
	}
	
	protected void showChatList(){
		if(isChatView()){
			clearEmptyChats();
			hideKeyBoard();
			app.setActiveMember(null);
			unRegisterChatReceiver();
			setChatListImage();
			if(app.isTablet){
				setMessageIndicatorVisibility(View.GONE);
				setAddUserIndicatorVisibility(View.GONE);
				setUserInfoIndicatorVisibility(View.GONE);
				setRemoveUserIndicatorVisibility(View.GONE);
			}else{
				setMessageIndicatorVisibility(View.GONE);
			}
			messageHistoryCursor.close();
			chatUser = null;
			navbar.setTitle("Chats");
			flipper.showPrevious();
			refreshChatList();
		}
	}
	
	protected void showChat(){
		initUserToChat();
		if(app.isTablet){
			setMessageIndicatorVisibility(View.VISIBLE);
			if(chatUser.isGroupChat()){
				setAddUserIndicatorVisibility(View.VISIBLE);
				setRemoveUserIndicatorVisibility(View.VISIBLE);
				setUserInfoIndicatorVisibility(View.GONE);
			}else if(chatUser.isSingleChat()){
				setAddUserIndicatorVisibility(View.VISIBLE);
				setUserInfoIndicatorVisibility(View.VISIBLE);
				setRemoveUserIndicatorVisibility(View.GONE);
			}else{
				setAddUserIndicatorVisibility(View.GONE);
				setUserInfoIndicatorVisibility(View.GONE);
				setRemoveUserIndicatorVisibility(View.GONE);
			}
		}else{
			messageIndicator.setVisibility(View.VISIBLE);
		}
		refreshMessageHistroy();
		unReadToRead();
		messageText.setText("");
	}
	
	protected void moveToChat(){
		if(flipper.getCurrentView()!=chatView){
			setMessageIndicatorVisibility(View.VISIBLE);
			setAddUserIndicatorVisibility(View.VISIBLE);
			setUserInfoIndicatorVisibility(View.VISIBLE);
			setRemoveUserIndicatorVisibility(View.GONE);
			flipper.showNext();
		}
	}
	
	protected void setUserKey(String key){
		this.userKey = key;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		setUserKey(view.getTag(R.id.chatusers_name).toString());
		showChat();
		flipper.showNext();
	}

	private void appendMessageHistory(String message){
		titleString.clear();
		titleString.clearSpans();
		nameLabel = "["+format.format(System.currentTimeMillis())+"]:"+userInfo.displayName;
		titleString.append(nameLabel+"\n");
		titleString.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_OPPOSITE), 0, nameLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, nameLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageHistory.append(titleString);
		
		msg.clearSpans();
		msg.clear();
		msg.append(message+"\n");
		msg.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_OPPOSITE), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageHistory.append(msg);
		scrollView.post(runnable);
	}
	
	private void appendMessageHistory(String message,long millis){
		titleString.clear();
		titleString.clearSpans();
		nameLabel = "["+format.format(millis)+"]:"+userInfo.displayName;
		titleString.append(nameLabel+"\n");
		titleString.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_OPPOSITE), 0, nameLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, nameLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageHistory.append(titleString);
		
		msg.clearSpans();
		msg.clear();
		msg.append(message+"\n");
		msg.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_OPPOSITE), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageHistory.append(msg);
		
		scrollView.post(runnable);
	}
	
	private void startThread(final String msg){
		thread = null;
		thread = new Thread(){
			public void run(){
				try{
					if(chatUser.isSingleChat()){
						if(chatUser.info.onLine){
							sendMessage(msg);
						}else{
							sendOfflineMessage(msg);
						}
					}else{
						sendMsgToGroupChat(msg);
					}
				}catch(Exception ex){
				}
			}
		};
		thread.start();
	}
	
	private void sendMessage(String chatMsg){
		try{
			String[] keys = userKey.split("_");
			String packet = (char) command.CMD_CHAT+chatMsg+"<D<"+app.link_user_Id+"<D<";
			if(chatUser.info.userserver.equalsIgnoreCase("true")){
				sendTo(packet, keys,false);
			}else{
				if(app.localServer){
					chatService.Pack(command.LOCAL_SINGLE_USER, keys[1], packet, false, true,false);
				}
			}
		}catch(Exception ex){
			Log.v("Send Chat Message Ex ", " "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	private void sendTo(String msg,String[] keys,boolean remote){
		if(keys[0].trim().equalsIgnoreCase("0")){
			chatService.Pack(command.SINGLE_USER,"|"+keys[1].trim(),msg,remote,true,false);
		}else{
			chatService.PackWithLS(command.SINGLE_USER,"L"+keys[0].trim(),keys[1].trim(),msg,remote);
		}
	}
	
	private void sendBuzz(){
		app.vibrate();
		String[] split = userKey.split("_");
		String packet;
		if(chatUser.info.userserver.equalsIgnoreCase("true")){
			packet = "N<D<"+app.link_user_Id;
			if(split[0].equalsIgnoreCase("0")){
				chatService.Pack(command.SINGLE_USER, "K"+split[1], packet, false, true,false);
			}else{
				chatService.PackWithLS(command.SINGLE_USER, "L"+split[0], split[1], packet,false);
			}
		}else{
			packet = "N<D<"+app.link_user_Id;
			if(app.localServer){
				chatService.Pack(command.LOCAL_SINGLE_USER, split[1], packet, false, true,false);
			}
		}
	}
	
	private void sendTypingMsg(){
		if(chatUser.isSingleChat()){
			if(chatUser.info.onLine){
				singleChatTypingMsg();
			}
		}else if(chatUser.isGroupChat()){
			groupchatTypingMsg();
		}
	}
	
	private void singleChatTypingMsg(){
		String[] split = userKey.split("_");
		String packet;
		if(chatUser.info.userserver.equalsIgnoreCase("true")){
			packet = "2"+app.link_user_Id;
			if(split[0].equalsIgnoreCase("0")){
				chatService.Pack(command.SINGLE_USER,"K"+split[1],packet,false,true,false);
			}else{
				chatService.PackWithLS(command.SINGLE_USER, "L"+split[0], split[1], packet,false);
			}
		}else{
			packet = "2"+app.link_user_Id;
			if(app.localServer){
				chatService.Pack(command.LOCAL_SINGLE_USER, split[1], packet, false, true,false);
			}
		}
	}
	
	private void groupchatTypingMsg(){
		String gst;
		if(!chatUser.linkUsers.isEmpty()){
			Iterator<String> keys = chatUser.linkUsers.keySet().iterator();
			String link_id = null,uid = "";
			ArrayList<String> linkUserIds = null;
			while(keys.hasNext()){
				link_id = keys.next();
				uid = "";
				linkUserIds = chatUser.linkUsers.get(link_id);
				for(String value : linkUserIds){
					uid+=value+";";
				}
				if(!uid.equalsIgnoreCase("")){
					uid = uid.substring(0,uid.length()-1);
					gst = "S"+app.link_user_Id+"<D<"+groupChatKey;
					chatService.PackWithLS(command.SINGLE_USER, "L"+link_id, uid, gst,false);
				}
			}
		}
		if(!chatUser.remoteUsers.isEmpty()){
			String remoteuserids = "";
			for(String value : chatUser.remoteUsers){
				remoteuserids+=value+";";
			}
			if(!remoteuserids.equalsIgnoreCase("")){
				remoteuserids = remoteuserids.substring(0,remoteuserids.length()-1);
				gst = "S"+app.link_user_Id+"<D<"+groupChatKey;
				chatService.Pack(command.MULTIPLE_USER, remoteuserids, gst, false, true,false);
			}
		}
		if(!chatUser.otherUsers.isEmpty() && app.localServer){
			String otherUsersId = "";
			for(String value : chatUser.otherUsers){
				String[] split_userid = value.split("_");
				otherUsersId+=split_userid[1]+";";
			}
			otherUsersId = otherUsersId.substring(0,otherUsersId.length()-1);
			gst = "S"+app.link_user_Id+"<D<"+groupChatKey;
			chatService.Pack(command.LOCAL_MULTIPLE_USER, otherUsersId, gst, false, true,false);
		}
	}
	
	private void sendOfflineMessage(String msg){
		String lkey = app.link_user_Id;
		try{
			lkey.substring(0, 1);
		}catch(Exception ex){}
		SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy hh:mm aa", Locale.ENGLISH);
		String finalMsg = "Offline Message From "+dbAdapter.displayName+"\nPosted Date :"
				+format.format(System.currentTimeMillis())+"\n"+msg;
		sendOfflineTo(finalMsg, lkey, "", userKey+"_"+chatUser.info.displayName, command.OFFLINE_MESSAGE,false);
	}
	
	private void sendOfflineTo(String message,String lkey,String lid,String uid,int sendid,boolean remote){
		String offlinePacket = "<"+message+"<D<"+lkey+"<D<"+dbAdapter.userName+
				"<D<"+lkey+"<D<"+dbAdapter.displayName+"<D<"+
				"<D<"+dbAdapter.groupName+"<D<"+app.hostName;
		if(sendid == command.LOCAL_SINGLE_USER || sendid == command.OFFLINE_MESSAGE){
			chatService.Pack(sendid, uid, offlinePacket, remote, true,false);
		}else{
			if(lid.trim().equals("")){
				chatService.Pack(sendid,"K"+uid,offlinePacket,remote,true,false);
			}else{
				chatService.PackWithLS(sendid, "L"+lid, uid, offlinePacket, remote);
			}
		}
	}
	
	private void sendGroupInvitation(String server,String linkanduserId){
		Log.v(" GIv server", " "+server);
		groupMemberKeys = app.link_user_Id+",";
		
		if(!chatUser.linkUsers.isEmpty()){
			groupMemberKeys += chatUser.getLinkUsers();
		}
		if(!chatUser.remoteUsers.isEmpty()){
			groupMemberKeys += chatUser.getRemoteUsers();
		}
		if(!chatUser.otherUsers.isEmpty()){
			groupMemberKeys += chatUser.getOtherUsers();
		}
		String gkeys = groupMemberKeys.substring(0, groupMemberKeys.length()-1);
		String[] link_user_id = linkanduserId.split("_");
		if(server.equalsIgnoreCase("true")){
			if(link_user_id[0].equalsIgnoreCase("0")){
				chatUser.addRemoteUsers(link_user_id[1]);
				Log.v(" Remote User ", "added Remote User yes");
			}else{
				chatUser.addLinkUsers(link_user_id[0], link_user_id[1]);
				Log.v("Link users ", "added link user yes");
			}
			String giv = "@"+gkeys+"<D<"+app.link_user_Id+"<D<"+groupChatKey+
					"<D<G<D<";
			if(link_user_id[0].equals("0")){
				chatService.Pack(command.SINGLE_USER,"K"+link_user_id[1].trim(),
						giv,false,true,false);
			}else{
				chatService.PackWithLS(command.SINGLE_USER, "L"+link_user_id[0],
						link_user_id[1], giv,false);
			}
			Log.v("id 2  GIV", ""+giv);
		}else{
			chatUser.addOtherUsers(linkanduserId);
			if(app.localServer){
				String giv = "@"+gkeys+"<D<"+app.link_user_Id+"<D<"+groupChatKey+
						"<D<G<D<";
				chatService.Pack(command.LOCAL_SINGLE_USER, link_user_id[1], giv, false, true,false);
				Log.v("local Giv", " "+giv);
			}
		}
	}
	
	private void sendMsgToGroupChat(String msg){
		if(!chatUser.linkUsers.isEmpty()){
			Iterator<String> iterate = chatUser.linkUsers.keySet().iterator();
			String linkId = null,userIds = "";
			ArrayList<String> linkUserIds = null;
			while(iterate.hasNext()){
				linkId = iterate.next();
				userIds = "";
				linkUserIds = chatUser.linkUsers.get(linkId);
				for(String value : linkUserIds){
					userIds+=value+";";
				}
				if(!userIds.equals("")){
					userIds = userIds.trim().substring(0, userIds.length()-1);
					sendMsgToGroupChat(msg,app.link_user_Id, false, linkId, userIds, command.SINGLE_USER);
				}
			}
		}
		if(!chatUser.remoteUsers.isEmpty()){
			String remoteUserId = "";
			for(String value : chatUser.remoteUsers){
				remoteUserId+=value+";";
			}
			if(!remoteUserId.equals("")){
				remoteUserId = remoteUserId.trim().substring(0, remoteUserId.length()-1);
				sendMsgToGroupChat(msg, app.link_user_Id, false, "",remoteUserId, command.MULTIPLE_USER);
			}
		}
		if(!chatUser.otherUsers.isEmpty() && app.localServer){
			String otherUsersId = "";
			for(String value : chatUser.otherUsers){
				String[] split_userid = value.split("_");
				otherUsersId+=split_userid[1]+";";
			}
			if(!otherUsersId.equals("")){
				otherUsersId = otherUsersId.substring(0,otherUsersId.length()-1);
				Log.v("send to Others Msg ", " "+otherUsersId);
				sendMsgToGroupChat(msg,app.link_user_Id, false, "",otherUsersId,command.LOCAL_MULTIPLE_USER);
			}
		}	
	}
	
	private void sendMsgToGroupChat(String msg,String localIp,boolean remote,String linkId,String userIds,short cmd){
		String packet = ":"+msg+"<D<"+localIp+"<D<"+groupChatKey+"<D<|Lucida Grande|14|";
		Log.v("Group Msg format", " "+packet);
		if(linkId.equals("")){
			chatService.Pack(cmd, userIds, packet, remote, true,false);
		}else{
			chatService.PackWithLS(cmd, "L"+linkId, userIds, packet, remote);
		}
	}
	
	private void initViewFlipper(){
		this.flipper = new ViewFlipper(this.activity);
		this.container.addView(flipper,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		this.chatView = new RelativeLayout(this.activity);
		this.chatView.setId(TOPCONTAINER_ID);
		this.flipper.addView(chatView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		initChatUsersList();
	}
	

	private void initUserInfoPopup(){
		layout_userinfo = new UserInfoLayout(activity, (short)320, (short)480);
		popupview_userinfo = new PopupView(activity,null);
		popupview_userinfo.setContentView(layout_userinfo.getView());
		popupview_userinfo.setSize((short)335, (short)480);
	}
	
	private void initEmotionPopup(){
		short width = (short) resources.getDimension(R.dimen.popup_emotion_width);
		short height = (short) resources.getDimension(R.dimen.popup_emotion_height);
		emotionpanel = new EmotionPanel(activity);
		
		popupview_emotion = new PopupView(activity,new OnDismissListener() {
			@Override
			public void onDismiss() {
				messageText.append(" "+emotionpanel.getSymbol());
				emotionpanel.setSymbol("");
			}
		});
		popupview_emotion.setContentView(emotionpanel.getView());
		popupview_emotion.setSize(width, height);
		emotionpanel.setPopup(popupview_emotion);
	}
	
	private void initChatUsersList(){
		RelativeLayout chatsLayout = new RelativeLayout(activity);
		flipper.addView(chatsLayout,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		chatUsersList = new ListView(activity);
		chatUsersList.setBackgroundColor(Color.WHITE);
		chatsLayout.addView(chatUsersList,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		GradientDrawable separatorDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xFFCCCCCC, 0xFFCCCCCC });
		chatUsersList.setDivider(separatorDrawable);
		chatUsersList.setDividerHeight(1);
		
		chatListAdapter = new ChatUsersAdapter(activity,app);
		chatListAdapter.initGroup();
		chatUsersList.setAdapter(chatListAdapter);
		chatUsersList.setOnItemClickListener(this);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		infoView = new TextView(activity);
		infoView.setGravity(Gravity.CENTER);
		infoView.setLayoutParams(params);
		infoView.setTextSize(20f);
		String info = "<font color='#757575'>" +
				"<b>No Chats</b>" +
				"</font>" +
				"<br/>" +
				"<small><font color='#9c9c9c'><b>To start a chat, select a user<br/>on the User List.<b></font></small>";
		infoView.setText(Html.fromHtml(info));
		chatsLayout.addView(infoView);
		showChatListInfo();
	}


	private void initReceiver(){
		chatFilter = new IntentFilter("chatmessage");
		chatFilter.addAction("GroupChatmessage");
		chatFilter.addAction("GroupChatLeftUser");
		chatFilter.addAction("URemoved");
		chatFilter.addAction("UserOffline");
		chatFilter.addAction("UserOnline");
		chatFilter.addAction("GroupChatUserAdd");
		chatFilter.addAction("User Typing Message");
		chatFilter.addAction("Group User Typing Message");
		chatFilter.addAction("Refresh Chat Message List");
		chatFilter.addAction("User Status changed");
		messageReceiver = new ChatMessageReceiver();
		chatPickerFilter = new IntentFilter("RefreshPicker");
		pickerRefreshReceiver = new PickerRefresher();
		chatListFilter = new IntentFilter("UnReadMessage");
		unReadReceiver = new ChatUnReadMessageReceiver();
		shutDownFilter = new IntentFilter("Server ShutDown");
		shutDownReceiver = new ServerShutDownReceiver();
	}

	class ChatMessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equalsIgnoreCase("chatmessage")){
				long time = System.currentTimeMillis();
				String message = intent.getStringExtra("chatMessage.message");
				boolean isBuzz = intent.getBooleanExtra("chatMessage.buzz", false);
				nameLabel = chatUser.info.displayName;
				synchronized(lastMessageDetail){
					if(lastMessageDetail.isYou){
						if(MyApplication.isMinuteSame(lastMessageDetail.time, time)){
							updateMessage(message, true, nameLabel,isBuzz);
						}else{
							newmessage(message,time,nameLabel,true,false,isBuzz);
						}
					}else{
						newmessage(message,time,nameLabel, true,false,isBuzz);
					}
				}
				nameLabel=null;
			}else if(action.equalsIgnoreCase("GroupChatmessage")){
				String message = intent.getStringExtra("chatMessage.message");
				String key = intent.getStringExtra("chatMessage.user");
				long time = System.currentTimeMillis();
				nameLabel = chatUser.getDisplayNameFrom(key);
				
				if(lastMessageDetail.isYou){
					if(lastMessageDetail.userkey.equalsIgnoreCase(key)){
						if(MyApplication.isMinuteSame(lastMessageDetail.time, time)){
							updateMessage(message, true, nameLabel,false);
						}else{
							newmessage(message,time,nameLabel,true,false,false);
						}
					}else{
						newmessage(message,time,nameLabel,true,false,false);
					}
				}else{
					newmessage(message,time,nameLabel,true,false,false);
				}
				lastMessageDetail.userkey = key;
				nameLabel = null;
			}else if(action.equalsIgnoreCase("GroupChatLeftUser")){
				long time = intent.getLongExtra("chatMessage.time",0);
				String nameLabel = intent.getStringExtra("chatMessage.name");
				String msg = intent.getStringExtra("chatMessage.message");
				String key = intent.getStringExtra("chatMessage.user");
				newmessage(msg,time,nameLabel,true,true,false);
				try{
					chatUser.removeOnlyGroupMember(key);
					navbar.setTitle("Group Users("+chatUser.groupUsers.size()+")");
					synchronized(ids){
						ids = null;
						ids = chatUser.getGroupUserIds();
						userListPicker.refresh(ids);
						groupUserPicker.refresh(ids);
					}
				}catch(Exception e){}
			}else if(action.equalsIgnoreCase("GroupChatUserAdd")){
				synchronized(ids){
					ids = chatUser.getGroupUserIds();
					refreshHandler.postDelayed(runnable, 500);
				}
			}else if(action.equalsIgnoreCase("URemoved")){
				showAlert();
			}else if(action.equalsIgnoreCase("UserOffline")){
				if(chatUser.isSingleChat()){
					toast.setText(chatUser.info.displayName+" went to Offline.");
					toast.show();
					setUserImage();
				}
			}else if(action.equalsIgnoreCase("UserOnline")){
				if(chatUser.isSingleChat()){
					toast.setText(chatUser.info.displayName+" came to Online.");
					toast.show();
					setUserImage();
				}
			}else if(action.equalsIgnoreCase("User Typing Message")){
				textview_typemessaging.setText(" "+chatUser.info.displayName+" is typing message .  .  .");
				handler.postDelayed(runnable_visibility, 2000);
			}else if(action.equalsIgnoreCase("Group User Typing Message")){
				String key = intent.getStringExtra("chatMessage.name");
				String name = chatUser.getDisplayNameFrom(key);
				
				String text = textview_typemessaging.getText().toString();
				if(text.equalsIgnoreCase("")){
					textview_typemessaging.setText(" "+name+"  is Typeing message . . .");
				}else if(!text.contains(name)){
					textview_typemessaging.setText(" "+name+","+text);
				}
				handler.postDelayed(runnable_visibility, 2000);
			}else if(action.equalsIgnoreCase("Refresh Chat Message List")){
				refreshMessageHistroy();
			}else if(action.equalsIgnoreCase("User Status changed")){
				String status = intent.getStringExtra("StatusMessage");
				toast.setText(status.equalsIgnoreCase("")?"Online":status);
				toast.show();
				setUserImage();
			}
		}	
	}

	class PickerRefresher extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equalsIgnoreCase("RefreshPicker")){
				if(ids.equalsIgnoreCase("")){
					userListPicker.refresh();
				}else{
					userListPicker.refresh(ids);
				}
			}else if(action.equalsIgnoreCase("Server ShutDown")){
				mCallback._finish();
			}
		}
	}
	
	class ChatUnReadMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			updateChatListCount();
			refreshChatList();
		}
	}

	class ServerShutDownReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			mCallback._finish();
		}	
	}

	private DialogInterface.OnClickListener addUserListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(userListPicker.groupUsers.size()!=0){
				if(groupChatKey==null){
					format.applyPattern("hh:mm:ssa");
					groupChatKey = app.link_user_Id+"_"+format.format(System.currentTimeMillis());
					app.setActiveMember(groupChatKey);
					chatUser.changeToGroup();
					app.chatUsersMap.remove(userKey);
					app.chatUsersMap.put(groupChatKey, chatUser);
					sendGroupInvitation(chatUser.info.userserver,userKey);
					chatUser.addUserToGroup(userKey,chatUser.info.displayName);
					values.clear();
					values.put("key", groupChatKey);
					String where = "key"+" = "+DatabaseUtils.sqlEscapeString(userKey);
					dbAdapter.updateMessage(values, where);
					setUserKey(groupChatKey);
					refreshMessageHistroy();
					setGroupChatImage();
					if(app.isTablet){
						setRemoveUserIndicatorVisibility(View.VISIBLE);
					}
				}
				chatUser.groupUsers.putAll(userListPicker.groupUsers);
				synchronized(ids){
					ids = null;
					ids = chatUser.getGroupUserIds();
					refreshHandler.postDelayed(runnable, 500);
				}
				String[] columns = {"server"};
				String server = null;
				
				for(String id : userListPicker.groupUsers.keySet()){
					String name = userListPicker.groupUsers.get(id);
					Log.v("Group Chat DisplayName ", " "+name);
					Cursor cursor = dbAdapter.readUserFromKey(id,columns);
					if(cursor.moveToFirst()){
						server = cursor.getString(0);
						chatUser.addUserToGroup(id, name);
						sendGroupInvitation(server, id);
					}
					cursor.close();
				}
				userListPicker.groupUsers.clear();
				navbar.setTitle("Group Users("+chatUser.groupUsers.size()+")");
			}
		}
	};

	private DialogInterface.OnClickListener removeUserListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String empty = "";
			for(String userKey : groupUserPicker.removedUsers){
				sendGRV(userKey, empty);
				chatUser.groupUsers.remove(userKey);
			}
			groupUserPicker.removedUsers.clear();
			navbar.setTitle("Group Users("+chatUser.groupUsers.size()+")");
			synchronized(ids){
				ids = null;
				ids = chatUser.getGroupUserIds();
				refreshHandler.postDelayed(runnable, 1000);
			}
		}
	};

	private TextView.OnEditorActionListener imeActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String message = v.getText().toString();
			long time = System.currentTimeMillis();
			if(!message.equalsIgnoreCase("")){
				startThread(message);
				nameLabel = "Me :["+format.format(time)+"]";
				messageText.setText("");
				MessageDetail messageDetail = new MessageDetail();
				messageDetail.title = nameLabel;
				messageDetail.message = message;
				messageDetail.time = time;
				messageList.add(messageDetail);
				messageHistoryAdapter.notifyDataSetChanged();
			}
			return true;
		}
	};

	private void initChatusers(){
		flipper.showNext();
		messageIndicator.setVisibility(View.GONE);
		navbar.setTitle("Chats");
		setChatListImage();
	}

	private void initUserToChat(){
		validateIsNewOrExistChatWindow();
		if(!chatUser.isAnnounceMent()){
			registerChatReceiver();
			setStackFromBottom(true);
			if(chatUser.isSingleChat()){
				groupChatKey = null;
				try{
					String[] datas = userKey.split("_");
					app.nmgr.cancel(Integer.parseInt(datas[1]));
					navbar.setTitle(chatUser.info.displayName);
					ids = DatabaseUtils.sqlEscapeString(userKey);
					refreshHandler.postDelayed(runnable,500);
					setUserImage();
				}catch(Exception ex){
					Toast.makeText(app, "Connection has closed. Please Reconnect ",Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
					closeChatWindow();
				}
			}else{
				navbar.setTitle("Group Users("+chatUser.groupUsers.size()+")");
				groupChatKey = userKey;
				try{
					app.nmgr.cancel(app.getNotificationIdFromGroupKey(groupChatKey));
				}catch(Exception ex){}
				String empty = "";
				if(chatUser.removeMsg.equalsIgnoreCase(empty)){
					try{
						synchronized(ids){
							ids = null;
							ids = chatUser.getGroupUserIds(); 
							refreshHandler.postDelayed(runnable, 500);
						}
					}catch(Exception ex){
						ids = chatUser.getGroupUserIds();
						refreshHandler.postDelayed(runnable,500);
					}
				}else{
					showAlert();
				}
				setGroupChatImage();
				setBuzzIconVisibility(View.GONE);
			}
			app.setActiveMember(userKey);
			textview_typemessaging.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
		}else{
			try{app.nmgr.cancel(app.getNotiificationIdFromAnnounceMent(userKey));}catch(Exception ex){}
			setAnnouceMentImage();
			setStackFromBottom(false);
			messageHistroyList.postDelayed(scrollRunnable_totop, 500);
			navbar.setTitle("Announcement");
			app.setActiveMember(null);
			textview_typemessaging.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
		}
		updateMessageIndicator();
	}


	private void initNavigationBar(){
		RelativeLayout.LayoutParams  titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, IMAGVIEW_ID);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.leftMargin  = (short)resources.getDimension(R.dimen.value_2);
		
		short imageWidth = (short)resources.getDimension(R.dimen.width_navbar_image);
		short imageHeight = (short)resources.getDimension(R.dimen.height_navbar_image);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
		imageParams.addRule(RelativeLayout.RIGHT_OF, ID_NAVBAR_LEFT_PANEL);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.leftMargin  = (short)resources.getDimension(R.dimen.value_5);
		
		this.imageView = new ImageView(app);
		this.imageView.setId(IMAGVIEW_ID);
		this.imageView.setLayoutParams(imageParams);
		
		this.navbar = new NavigationBar(activity, titleParams);
		this.navbar.setPadding(0, 0, 0, 0);
		
		short indicatorWidth = (short)resources.getDimension(R.dimen.width_indicator);
		short x_backarrow = (short) resources.getDimension(R.dimen.x_backarrow);
		short y_backarrow = (short) resources.getDimension(R.dimen.y_backarrow);
		
		RelativeLayout.LayoutParams params_messageindicator = new RelativeLayout.LayoutParams(indicatorWidth,FILL_PARENT);
		
		this.messageIndicator = new MessageIndicator(activity,R.drawable.icon_chat);
		this.messageIndicator.setOnClickListener(this);
		this.messageIndicator.setId(R.id.idvalue_12);
		
		if(app.isTablet){
			short x  = (short) resources.getDimension(R.dimen.x_clear);
			short y = (short) resources.getDimension(R.dimen.y_clear);
			
			RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(indicatorWidth,FILL_PARENT);
			clearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			indicator_clear = new Indicator(activity,R.drawable.icon_chat_clear);
			indicator_clear.setId(11);
			indicator_clear.setLayoutParams(clearParams);
			indicator_clear.setLocation(x,y);
			indicator_clear.setOnClickListener(this);
			navbar.addView(indicator_clear);
			
			params_messageindicator.addRule(RelativeLayout.LEFT_OF, indicator_clear.getId());
			this.messageIndicator.setLayoutParams(params_messageindicator);
			navbar.addView(messageIndicator);
			
			
			RelativeLayout.LayoutParams infoParams  = new RelativeLayout.LayoutParams(indicatorWidth,FILL_PARENT);
			infoParams.addRule(RelativeLayout.LEFT_OF, messageIndicator.getId());
			
			x  = (short) resources.getDimension(R.dimen.x_info);
			y = (short) resources.getDimension(R.dimen.y_info);
			
			indicator_info = new Indicator(activity, R.drawable.icon_user_info);
			indicator_info.setId(13);
			indicator_info.setLayoutParams(infoParams);
			indicator_info.setLocation(x, y);
			indicator_info.setOnClickListener(this);
			navbar.addView(indicator_info);
			
			RelativeLayout.LayoutParams addUserParams = new RelativeLayout.LayoutParams(indicatorWidth,FILL_PARENT);
			addUserParams.addRule(RelativeLayout.LEFT_OF, indicator_info.getId());
			
			x  = (short) resources.getDimension(R.dimen.x_adduser);
			y = (short) resources.getDimension(R.dimen.y_adduser);
			
			indicator_adduser = new Indicator(activity, R.drawable.icon_user_add);
			indicator_adduser.setId(14);
			indicator_adduser.setLayoutParams(addUserParams);
			indicator_adduser.setLocation(x,y);
			indicator_adduser.setOnClickListener(this);
			navbar.addView(indicator_adduser);
			
			RelativeLayout.LayoutParams removeUserParams = new RelativeLayout.LayoutParams(indicatorWidth,FILL_PARENT);
			removeUserParams.addRule(RelativeLayout.LEFT_OF , indicator_adduser.getId());
			
			indicator_removeuser = new Indicator(activity, R.drawable.icon_user_remove);
			indicator_removeuser.setLayoutParams(removeUserParams);
			indicator_removeuser.setLocation(x,y);
			indicator_removeuser.setOnClickListener(this);
			navbar.addView(indicator_removeuser);
			
			setMessageIndicatorVisibility(View.GONE);
			setAddUserIndicatorVisibility(View.GONE);
			setUserInfoIndicatorVisibility(View.GONE);
			setRemoveUserIndicatorVisibility(View.GONE);
		}else{
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(indicatorWidth,FILL_PARENT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backIndicator = new Indicator(activity,R.drawable.icon_back_arrow);
			backIndicator.setLayoutParams(backParams);
			backIndicator.setLocation(x_backarrow,y_backarrow);
			backIndicator.setId(ID_NAVBAR_LEFT_PANEL);
			backIndicator.setOnClickListener(this);
			navbar.addView(backIndicator);
			
			params_messageindicator.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.messageIndicator.setLayoutParams(params_messageindicator);
			navbar.addView(messageIndicator);
		}
		navbar.addView(imageView);
		container.addView(navbar);
	}

	private void initToolBar(){
		short height = (short) resources.getDimension(R.dimen.height_toolbar);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FILL_PARENT,WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolbar = new ToolBar(activity,params);
		toolbar.setMinimumHeight(height);
		toolbar.setId(TOOLBAR_ID);
		toolbar.setPadding(padding5, padding5, padding5, padding5);
		chatView.addView(toolbar);
		
		short buttonWidth = (short) resources.getDimension(R.dimen.width_sendbutton);
		short buttonHeight = (short) resources.getDimension(R.dimen.height_button);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sendButton = new Button(activity);
		sendButton.setId(SEND_BUTTON_ID);
		sendButton.setBackgroundResource(R.drawable.button_selector);
		sendButton.setLayoutParams(params1);
		sendButton.setPadding(padding5, padding5, padding5, padding5);
		sendButton.setTextColor(Color.WHITE);
		sendButton.setTextSize(14f);
		sendButton.setTypeface(Typeface.DEFAULT_BOLD);
		sendButton.setText("Send");
		sendButton.setOnClickListener(this);
		toolbar.addView(sendButton);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WRAP_CONTENT,buttonHeight);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		toolbar_arrow = new ImageView(activity);
		toolbar_arrow.setId(ARROW_BUTTON_ID);
		toolbar_arrow.setLayoutParams(params2);
		toolbar_arrow.setImageResource(R.drawable.icon_arrow_down);
		toolbar_arrow.setOnClickListener(this);
		toolbar.addView(toolbar_arrow);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(FILL_PARENT,buttonHeight);
		params3.addRule(RelativeLayout.LEFT_OF, SEND_BUTTON_ID);
		params3.addRule(RelativeLayout.RIGHT_OF, ARROW_BUTTON_ID);
		params3.rightMargin = padding5;
		params3.leftMargin = padding5;
		messageText = new EditText(activity);
		messageText.setLayoutParams(params3);
		messageText.setId(MESSAGE_TEXT_ID);
		messageText.setSingleLine(true);
		messageText.setHorizontallyScrolling(true);
		messageText.setEllipsize(TruncateAt.END);
		messageText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		messageText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		messageText.setBackgroundResource(R.drawable.white_bg);
		messageText.setHint("Type Message");
		messageText.addTextChangedListener(this);
		toolbar.addView(messageText);
		
		initToolbarbuttons();
	}
	
	private void initToolbarbuttons(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				FILL_PARENT,(short) resources.getDimension(R.dimen.height_toolbarbuttons_layout));
		params.addRule(RelativeLayout.BELOW, ARROW_BUTTON_ID);
		params.topMargin = padding10;
		layout_toolbarbuttons = new RelativeLayout(activity);
		layout_toolbarbuttons.setLayoutParams(params);
		layout_toolbarbuttons.setVisibility(View.GONE);
		toolbar.addView(layout_toolbarbuttons);
		
		short ID_BUZZ = 1;
		short ID_EMOTION = 2;
		short ID_FILE_TRANSFER = 3;
		
		short size = (short) resources.getDimension(R.dimen.toolbarbuttons_size);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size,size);
		params1.leftMargin = padding5;
		toolbarbuttons_buzz = new ImageView(activity);
		toolbarbuttons_buzz.setId(ID_BUZZ);
		toolbarbuttons_buzz.setLayoutParams(params1);
		toolbarbuttons_buzz.setImageResource(R.drawable.icon_buzz);
		toolbarbuttons_buzz.setScaleType(ScaleType.CENTER);
		toolbarbuttons_buzz.setOnClickListener(this);
		layout_toolbarbuttons.addView(toolbarbuttons_buzz);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size,size);
		params2.addRule(RelativeLayout.RIGHT_OF,ID_BUZZ);
		params2.leftMargin = padding5;
		toolbarbuttons_emotion = new ImageView(activity);
		toolbarbuttons_emotion.setId(ID_EMOTION);
		toolbarbuttons_emotion.setLayoutParams(params2);
		toolbarbuttons_emotion.setImageResource(R.drawable.icon_emotion);
		toolbarbuttons_emotion.setScaleType(ScaleType.CENTER);
		toolbarbuttons_emotion.setOnClickListener(this);
		layout_toolbarbuttons.addView(toolbarbuttons_emotion);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(size,size);
		params3.addRule(RelativeLayout.RIGHT_OF ,ID_EMOTION);
		params3.leftMargin = padding5;
		toolbarbuttons_fileTransfer = new ImageView(activity);
		toolbarbuttons_fileTransfer.setId(ID_FILE_TRANSFER);
		toolbarbuttons_fileTransfer.setLayoutParams(params3);
		toolbarbuttons_fileTransfer.setImageResource(R.drawable.icon_filetransfer);
		toolbarbuttons_fileTransfer.setScaleType(ScaleType.CENTER);
		toolbarbuttons_fileTransfer.setOnClickListener(this);
		layout_toolbarbuttons.addView(toolbarbuttons_fileTransfer);
	}

	private void initMessageHistoryList(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FILL_PARENT,WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, TOOLBAR_ID);
		textview_typemessaging = new TextView(activity);
		textview_typemessaging.setId(TYPEING_TEXT_ID);
		textview_typemessaging.setBackgroundColor(Color.parseColor("#c9d2d9"));
		textview_typemessaging.setLayoutParams(params);
		textview_typemessaging.setTextColor(Color.WHITE);
		chatView.addView(textview_typemessaging);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(FILL_PARENT,FILL_PARENT);
		params1.addRule(RelativeLayout.ABOVE, TYPEING_TEXT_ID);
		messageHistroyList = new ListView(activity);
		messageHistroyList.setBackgroundColor(Color.parseColor("#c9d2d9"));
		messageHistroyList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		messageHistroyList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				String msg = dbAdapter.getMessage(id);
				if(msg!=null){
					clipboard.setText(msg);
					toast.setText("Message Copied.");
					toast.show();
				}
				return true;
			}
		});
		messageHistroyList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
					app.istouching = false;
				}else if(scrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					app.istouching = true;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		chatView.addView(messageHistroyList,params1);
		messageHistroyList.setDividerHeight(0);
	}
	
	private void initAdapter(){
		try{
			messageHistoryCursor = dbAdapter.readAllMessageFrom(userKey);
			adapter = new MessageAdapter(activity,messageHistoryCursor,column);
			messageHistroyList.setAdapter(adapter);
		}catch(Exception ex){}
	}
	
	protected void initAdapter(String key){
		setUserKey(key);
		initAdapter();
	}
	
	private void initGroupUserPicker(){
		groupUserPicker = new GroupUsersPicker(activity,removeUserListener,dbAdapter);
	}
	
	private void initMessageHistory(){
		scrollView = new ScrollView(app);
		scrollView.setId(SCROLLVIEW_ID);
		chatView.addView(scrollView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		messageHistory = new TextView(app);
		messageHistory.setId(MESSAGE_HISTROY_ID);
		scrollView.addView(messageHistory,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		messageHistory.setTextSize(20f);
		messageHistory.setTextColor(Color.BLACK);
		messageHistory.setText(null,TextView.BufferType.SPANNABLE);
	}
	
	private Runnable runnable = new Runnable() {
		public void run() {
			try{
				userListPicker.refresh(ids);
				groupUserPicker.refresh(ids);
			}catch(Exception ex){}
		}
	};
	
	private Runnable scrollRunnable_totop = new Runnable() {
		@Override
		public void run() {
			messageHistroyList.setSelection(0);
		}
	};
	private Runnable scrollRunnable_toBottom = new Runnable() {
		@Override
		public void run() {
			short count = (short) (messageHistroyList.getCount()-1);
			if(count!=0){
				messageHistroyList.setSelection(messageHistroyList.getCount()-1);
			}
		}
	};
	private Runnable runnable_messageHistroyRefresh = new Runnable(){

		@Override
		public void run() {
			refreshMessageHistroy();
			unReadToRead();
		}
		
	};
	
	private Runnable runnable_visibility = new Runnable() {
		@Override
		public void run() {
			textview_typemessaging.setText("");
		}
	};
	
}
