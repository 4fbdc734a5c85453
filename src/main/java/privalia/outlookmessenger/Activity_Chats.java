/*
 * Hosts the chat fragment from the chats layout and passes menu actions and lifecycle events on to
 * it. It also implements the callback interfaces, so the fragment can bind and unbind the chat
 * service, finish the activity, set a result and open a file chooser through this activity. The
 * app-wide applicationOpen flag is set true on create, set false on back or on saving state, and
 * onResume refreshes the open chat only while the flag is false. Once the service connects, the
 * service goes to the fragment through setChatService.
 */
package privalia.outlookmessenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import callbacks.Callback_chats;
import callbacks.Callback_others;

import service.OmChatService;

public class Activity_Chats extends FragmentActivity implements Callback_chats, Callback_others{
	private MyApplication app = null;
	private FragmentManager manager = null;
	/**
	 * Looked up from the inflated layout in onCreate. Every later method uses it without a null
	 * check, so R.layout.chats must contain R.id.fragment_chats.
	 */
	private ChatActivity fragment_chats = null;
	
	private MenuItem closeMenuItem = null;
	private MenuItem addMenuItem = null;
	private MenuItem removeMenuItem = null;
	private MenuItem closeAllMenuItem = null;
	/**
	 * Item ids given to menu.add and matched again in onOptionsItemSelected. They widen from short
	 * to int in both places.
	 */
	private final short ADD_MENU_ID = 1;
	private final short CLOSE_MENU_ID = 2;
	private final short REMOVE_MENU_ID = 3;
	private final short CLOSEALL_MENU_ID = 4;
	private OmChatService chatService = null;
	
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    app = (MyApplication) getApplication();
	    manager =  getSupportFragmentManager();
	    // Setting the flag true here means the first onResume after creation skips its refresh
	    // branch.
	    setApplicationOpen(true);
	    setContentView(R.layout.chats);
	    fragment_chats = (ChatActivity) manager.findFragmentById(R.id.fragment_chats);
	}
	
	public void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		// Runs after creation has finished, when the fragment from setContentView is already
		// attached.
		fragment_chats.postCreate();	
	}
	
	/**
	 * Items are kept in fields so that onPrepareOptionsMenu can switch their visibility each time
	 * the menu opens. Returning true shows the menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		addMenuItem = menu.add(0, ADD_MENU_ID, 0, "Add");
		addMenuItem.setIcon(android.R.drawable.ic_menu_add);
		
		removeMenuItem = menu.add(0, REMOVE_MENU_ID, 0, "Remove");
		removeMenuItem.setIcon(android.R.drawable.ic_menu_delete);
		
		closeMenuItem = menu.add(0, CLOSE_MENU_ID, 0, "Close");
		closeMenuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		closeAllMenuItem = menu.add(0, CLOSEALL_MENU_ID, 0, "Close all Windows");
		closeAllMenuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    return true;
	}
	
	/**
	 * Outside a chat only "Close all Windows" shows. An announcement shows only Close. A normal
	 * chat shows Close, shows Add while online, and shows Remove only in a group chat.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    if(fragment_chats.isChatView()){
			if(fragment_chats.isAnnouncement()){
				addMenuItem.setVisible(false);
				removeMenuItem.setVisible(false);
				closeAllMenuItem.setVisible(false);
				closeMenuItem.setVisible(true);
			}else{
				closeMenuItem.setVisible(true);
				closeAllMenuItem.setVisible(false);
				if(fragment_chats.isOnline()){
					addMenuItem.setVisible(true);
				}else{
					addMenuItem.setVisible(false);
				}
				if(fragment_chats.isSingleChat()){
					removeMenuItem.setVisible(false);
				}else{
					String empty = "";	
					// Remove is hidden when getUserIds equals "" ignoring case. A null return
					// throws a NullPointerException, which the catch below also turns into a
					// hidden Remove.
					try{
						if(fragment_chats.getUserIds().equalsIgnoreCase(empty)){
							removeMenuItem.setVisible(false);
						}else{
							removeMenuItem.setVisible(true);
						}
					}catch(Exception e){
						removeMenuItem.setVisible(false);
					}
				}
			}
		}else{
			addMenuItem.setVisible(false);
			removeMenuItem.setVisible(false);
			closeMenuItem.setVisible(false);
			closeAllMenuItem.setVisible(true);
		}
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Ids that match no case are ignored, and the method still reports the item as handled.
	    switch(item.getItemId()){
			case ADD_MENU_ID:
				fragment_chats.addUser();
				break;
			case CLOSE_MENU_ID:
				fragment_chats.close();
				break;
			case REMOVE_MENU_ID:
				fragment_chats.removeUser();
				break;
			case CLOSEALL_MENU_ID:
				fragment_chats.closeAllChatWindows();
				break;
		}
	    return true;
	}
	
	public void onResume(){
		super.onResume();
		// A false flag means the screen was left through back or onSaveInstanceState. On return an
		// open chat becomes active again: its notification is cleared, the indicator and history
		// are refreshed and unread messages are marked read. The flag is then set so later resumes
		// skip this branch.
		if(!app.applicationOpen){
			if(fragment_chats.isChatView()){
				fragment_chats.setActiveMember();
				fragment_chats.clearNotification();
				fragment_chats.updateMessageIndicator();
				fragment_chats.refreshMessageHistroy();
				fragment_chats.unReadToRead();
			}
			setApplicationOpen(true);
		}
	}
	
	public void onPause(){
		super.onPause();
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	 }
	
	public void onBackPressed(){
		super.onBackPressed();
		// Clears the flag and removes chats that have no content as the user leaves.
		setApplicationOpen(false);
		fragment_chats.clearEmptyChats();
	}
	
	public void onPostResume(){
		super.onPostResume();
	}
	
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saving state is treated as leaving the screen: the popup and keyboard are closed, the
		// active member is cleared and the flag is set to false, so onResume refreshes.
		fragment_chats.dismissPopup();
		fragment_chats.hideKeyBoard();
		fragment_chats.clearActiveMember();
		setApplicationOpen(false);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the file chooser's request code with RESULT_OK. The first two entries of
		// the array from getFileDetail go to the fragment.
		if(requestCode == app.getFileChooserIntentRequestCode() && resultCode == Activity.RESULT_OK){
			Uri fileuri = data.getData();
			String[] fileinfo = app.getFileDetail(fileuri);
			fragment_chats.saveFileInfo(fileinfo[0], fileinfo[1]);
		}
	}
	
	@Override
	public void _unbindService() {
		// unbindService throws when nothing is bound. The exception is swallowed, so calling this
		// twice or before binding does nothing.
		try{
			unbindService(mConnection);
		}catch(Exception e){
			
		}	
	}

	/**
	 * Casts the binder to OmChatService.ServiceBinder and gives the service to the fragment. On
	 * disconnect only this field is cleared, and the fragment keeps whatever it was given.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			chatService = ((OmChatService.ServiceBinder) binder).getService();
			fragment_chats.setChatService(chatService);
		}
		
		public void onServiceDisconnected(ComponentName className) {
			chatService = null;
		}
	};
	
	@Override
	public void _bindService() {
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(new Intent(this, OmChatService.class), mConnection, Context.BIND_AUTO_CREATE);	
	}

	@Override
	public void _finish() {
		finish();		
	}
	
	@Override
	public void _setResult(int result) {
		setResult(result);	
	}
	
	@Override
	public void setApplicationOpen(boolean value) {
		app.applicationOpen = value;
	}
	
	@Override
	public void openFileChooser() {
		try {
			// Throws ActivityNotFoundException when no installed app handles the chooser intent;
			// the user then sees a toast.
			startActivityForResult(app.getFileChooserIntent(), app.getFileChooserIntentRequestCode());
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Please Install File Manager Application To Pick A File.", Toast.LENGTH_LONG).show();
		}	
	}
}
