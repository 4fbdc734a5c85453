/*
 * Shows the open chat users from app.chatUsersMap in a list built in code under a navigation bar
 * with a message indicator. Tapping a row starts Activity_Chats for a result with that user's id.
 * When a result comes back, a "ChatWindowList" broadcast goes out if the result is RESULT_OK, and
 * the list is rebuilt either way. A receiver for "UnReadMessage" broadcasts rebuilds the list; it
 * is registered in onCreate and unregistered in onDestroy. Closing all windows clears every user
 * and the map, then finishes and broadcasts.
 */
package privalia.outlookmessenger;

import adapter.ChatUsersAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.Iterator;

import chatMessage.ChatUser;

import control.MessageIndicator;

import panel.BackgroundView;
import panel.NavigationBar;

public class ChatUsersListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private BackgroundView container = null;
	private MyApplication app = null;
	private NavigationBar navbar = null;
	private ListView chatUsersList = null;
	private ChatUsersAdapter adapter = null;
	/**
	 * Passed to startActivityForResult. onActivityResult does not check it, so any returning
	 * result triggers the refresh.
	 */
	private final short REQUEST_CODE_CHATINTENT = 4;
	private ViewFlipper flipper = null;
	private ChatView chatWindow = null;
	private MessageIndicator messageIndicator = null;
	private Intent chatIntent = null;
	private Intent chatWindowListBroadCastIntent = null;
	private MenuItem closeAllMenuItem = null;
	private final short CLOSEALL_MENU_ID = 1;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		app  = (MyApplication) getApplication();
		IntentFilter intentFilter = new IntentFilter("UnReadMessage");
		// The instance registered here replaces the field's initial one, and onDestroy unregisters
		// the same instance.
		receiver = new ChatUnReadMessageReceiver();
		registerReceiver(receiver, intentFilter);
		Display display = getWindowManager().getDefaultDisplay();
		// The display width and height are cast to short before they go to BackgroundView.
		short screenWidth = (short) display.getWidth();
		short screenHeight = (short) display.getHeight();
		container = new BackgroundView(app, screenWidth, screenHeight);
		setContentView(container);
		initNavigationBar();
		initChatUsersList();
		// One intent is reused for every row tap. Each tap overwrites the userid extra before the
		// activity starts.
		chatIntent = new Intent(app, Activity_Chats.class);
		chatWindowListBroadCastIntent = new Intent("ChatWindowList");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		closeAllMenuItem = menu.add(0, CLOSEALL_MENU_ID, 0, "Close all Window");
		closeAllMenuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
	    switch(item.getItemId()){
			case CLOSEALL_MENU_ID:
				closeAllChatWindows();
				break;
		}
	    return true;
	}

	private void closeAllChatWindows() {
		// With an empty map the method returns early, so the activity neither finishes nor
		// broadcasts.
		if(app.chatUsersMap.size() == 0) return;
		Iterator<ChatUser> iterator = app.chatUsersMap.values().iterator();
		while(iterator.hasNext()){
			ChatUser user = iterator.next();
			// Each user is cleared before the map itself is emptied.
			user.clear();
		}
		app.chatUsersMap.clear();
		refreshList();
		finish();
		// The broadcast tells listeners the set of chat windows has changed after the list is
		// emptied.
		sendBroadcast(chatWindowListBroadCastIntent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void refreshList(){//updating user list
		// Rebuilds the adapter while holding the map's lock. This guards only against other code
		// that synchronizes on the same map.
		synchronized(app.chatUsersMap){
			adapter.initGroup();
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Broadcasts only when the chat activity returned RESULT_OK. The list is refreshed in
		// every case.
		if(resultCode == Activity.RESULT_OK){
			sendBroadcast(chatWindowListBroadCastIntent);
		}
		refreshList();
	}
	
	public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id) {
		// The user id comes from the row view's tag under R.id.chatusers_name. A row without that
		// tag throws a NullPointerException on toString.
		chatIntent.putExtra("privalia.outlookmessenger.userid", selectedView.getTag(R.id.chatusers_name).toString());
		startActivityForResult(chatIntent, REQUEST_CODE_CHATINTENT);	
	}
	
	public void onClick(View v) {
		// Clicking the message indicator moves the flipper to its next child, wrapping around
		// after the last one.
		flipper.showNext();
	}
	
	private void initNavigationBar(){
		navbar = new NavigationBar(this);
		navbar.setTitle("Chat Window");
		container.addView(navbar);
		messageIndicator = new MessageIndicator(this, R.drawable.icon_message_chat);
		// The indicator is 50 pixels wide, full height, and right-aligned in the navigation bar.
		RelativeLayout.LayoutParams messageIndicatorLayout = new RelativeLayout.LayoutParams(50, RelativeLayout.LayoutParams.FILL_PARENT);
		messageIndicatorLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		messageIndicator.setLayoutParams(messageIndicatorLayout);
		navbar.addView(messageIndicator);
		messageIndicator.setOnClickListener(this);
	}
	
	private void initChatUsersList(){
		flipper = new ViewFlipper(this);
		container.addView(flipper, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		chatUsersList = new ListView(this);
		chatUsersList.setBackgroundColor(Color.WHITE);
		flipper.addView(chatUsersList, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Both gradient colours are light gray, so the divider draws as a plain 1-pixel line.
		int color[] = {Color.LTGRAY, Color.LTGRAY};
		GradientDrawable separatorDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
		chatUsersList.setDivider(separatorDrawable);
		chatUsersList.setDividerHeight(1);
		adapter = new ChatUsersAdapter(this, null);
		// initGroup builds the rows before the adapter is attached. refreshList calls it again for
		// later updates.
		adapter.initGroup();
		chatUsersList.setAdapter(adapter);
		chatUsersList.setOnItemClickListener(this);
	}

	private ChatUnReadMessageReceiver receiver = new ChatUnReadMessageReceiver();
	
	class ChatUnReadMessageReceiver extends BroadcastReceiver{
		
		/**
		 * Called on the main thread, so refreshList can update the adapter directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}	
	}
}
