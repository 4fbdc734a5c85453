/*
 * Turns presence messages into rows of the user table and pushes the changes to the cached chat
 * users and the UI through broadcasts. Each public method gets fields from splitData, fills the
 * shared ContentValues buffer, and then inserts or updates the row whose link-and-user id matches.
 * onLineUsers and moveToOfflineUser also flip the onLine flag of a cached ChatUser and notify the
 * open chat when it belongs to the active member. changeStatus does the same for status messages.
 * Every method clears the buffer first, because the same buffer is reused across calls.
 */
package users;

import abstractClass.DataSplitProcess;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import chatMessage.ChatUser;

import database.Column;
import database.DataBaseAdapter;

import java.util.ArrayList;

import service.Command;

import privalia.outlookmessenger.MyApplication;

public class UserHandler extends DataSplitProcess {

	private Intent intent = null;
    private Intent chatListBroadCastIntent = null;
    
    private ContentValues values = null;
	
	private DataBaseAdapter dbAdapter = null;
	private Column column = null;
	
	public UserHandler(Context context,Command command){
	    super((MyApplication)context.getApplicationContext(),command);
	    
	    intent = new Intent();
	    values = new ContentValues();
	    
	    dbAdapter = app.getDataBaseAdapter();
	    column = dbAdapter.column;
	    chatListBroadCastIntent = new Intent("UnReadMessage");
	}
	
	public void onLineUsers(String data,String rServer,boolean connect){
		
		ArrayList<String> dataSplit = splitData(data);
	    
	    values.clear();
        values.put(column.USER_HOSTNAME, dataSplit.get(0));
        values.put(column.USER_IPADDRESS, dataSplit.get(1));
        values.put(column.USER_USERNAME, dataSplit.get(2));
        
        // An empty display name falls back to username@hostname, for example "user" on "host1"
        // gives "user@host1".
        if(dataSplit.get(3).equalsIgnoreCase("")){
            values.put(column.USER_DISPLAYNAME,dataSplit.get(2)+"@"+dataSplit.get(0));
        }else{
            values.put(column.USER_DISPLAYNAME, dataSplit.get(3));
        }
        
        // An empty group goes to "others". Otherwise the group is trimmed and lowercased, so "
        // Sales " is stored as "sales".
        if(dataSplit.get(4).equalsIgnoreCase("")){
            values.put(column.USER_GROUPNAME, "others");
        }else {
            values.put(column.USER_GROUPNAME, dataSplit.get(4).trim().toLowerCase());
        }
        
        values.put(column.USER_STATUSMSG, dataSplit.get(5));
        values.put(column.USER_GENDER, dataSplit.get(6));
        values.put(column.USER_TIME, dataSplit.get(7));
        values.put(column.USER_VERSION, dataSplit.get(8));
        
        // Field 9 matches "T" or "t" for an admin. Any other value stores false.
        if(dataSplit.get(9).equalsIgnoreCase("T")){
            values.put(column.USER_ADMIN, true);
        }else {
            values.put(column.USER_ADMIN, false);
        }
        
        // The port is stored only when field 10 is non-empty. A non-numeric value or one above
        // 32767 makes Short.parseShort throw, and nothing here catches it.
        if(!dataSplit.get(10).equalsIgnoreCase("")){
            values.put(column.USER_PORTNO, Short.parseShort(dataSplit.get(10).trim()));    
        }
        
        values.put(column.USER_PERSONALMSG, dataSplit.get(11).trim());
        
        String key = dataSplit.get(12);

        values.put(column.USER_LINKANDUSERID, key);
        
        // mail and phone number are optional trailing fields
        try{
            values.put(column.USER_MAIL,dataSplit.get(13));
            values.put(column.USER_PHONENO, dataSplit.get(14));
        }catch (Exception e) {}
        
        values.put(column.USER_ONLINE, true);
        values.put(column.USER_SERVER, rServer );
        
        // The link-and-user id in field 12 is the row key. The where clause quotes it with
        // sqlEscapeString before the update.
        if(dbAdapter.isNewUser(dataSplit.get(12))){
            dbAdapter.insertUser(values);
        }else{
            String where = column.USER_LINKANDUSERID +" = "+DatabaseUtils.sqlEscapeString(dataSplit.get(12));
            dbAdapter.updateUser(values, where, true);
        }
        
		// Only users already in the map are changed here. Holding the map's lock keeps the lookup
		// and the flag change together.
		synchronized (app.chatUsersMap) {
			if(app.chatUsersMap.containsKey(key)){
				ChatUser temp = app.chatUsersMap.get(key);
				temp.info.onLine = true;
				app.sendBroadcast(chatListBroadCastIntent);
			}
		}
        
		String activeUser = app.getActiveMember();
		// The active-member check ignores case, so ids that differ only in case still match.
		if( activeUser != null && activeUser.equalsIgnoreCase(key)){
			intent.setAction("UserOnline");
	    	intent.putExtra("chatMessage.user",activeUser);
	    	app.sendBroadcast(intent);
		}
	}
	
	public void offlineUser(String data){
		
		ArrayList<String> dataSplit = splitData(data);
        
        values.clear();
        
        // Returns before writing anything when field 6 matches app.link_user_Id, ignoring case.
        // The buffer has already been cleared.
        if(app.link_user_Id.equalsIgnoreCase(dataSplit.get(6))){return;}
        
        // Host, IP and both messages are blanked, because the offline record carries none of them.
        values.put(column.USER_HOSTNAME, "");
        values.put(column.USER_IPADDRESS,"");
        values.put(column.USER_PERSONALMSG, "");
        values.put(column.USER_STATUSMSG, "");
        values.put(column.USER_USERNAME, dataSplit.get(0));
        
        // Unlike the online path, the fallback here is the bare username with no host part.
        if(dataSplit.get(1).equalsIgnoreCase("")){
            values.put(column.USER_DISPLAYNAME,dataSplit.get(0));
        }else{
            values.put(column.USER_DISPLAYNAME, dataSplit.get(1));
        }
        
        values.put(column.USER_GROUPNAME, "zzzzoffline users");
        values.put(column.USER_GENDER, dataSplit.get(3));
        values.put(column.USER_MAIL,dataSplit.get(4));
        values.put(column.USER_PHONENO, dataSplit.get(5));
        values.put(column.USER_LINKANDUSERID, dataSplit.get(6));
        values.put(column.USER_ONLINE, false);
        
        if(dbAdapter.isNewUser(dataSplit.get(6))){
            dbAdapter.insertUser(values);
        }else{
            String where = column.USER_LINKANDUSERID +" = "+DatabaseUtils.sqlEscapeString(dataSplit.get(6));
            dbAdapter.updateUser(values, where, true);
        }
	}
	
	public void moveToOfflineUser(String linkanduserId){
		
        // The group is read before the update, since the update overwrites it with the offline
        // group. The old name is then passed to deleteGroup.
        String groupNameDelete = dbAdapter.getGroupFromUser(linkanduserId);
		
		values.clear();
		values.put(column.USER_ONLINE, false);
		values.put(column.USER_GROUPNAME, "zzzzoffline users");
		String where = column.USER_LINKANDUSERID +" = "+DatabaseUtils.sqlEscapeString(linkanduserId);
		dbAdapter.updateUser(values, where, true);
		dbAdapter.deleteGroup(groupNameDelete);
		
		synchronized (app.chatUsersMap) {
			if(app.chatUsersMap.containsKey(linkanduserId)){
				ChatUser temp = app.chatUsersMap.get(linkanduserId);
				temp.info.onLine = false;
				app.sendBroadcast(chatListBroadCastIntent);
			}
		}
        
		String activeUser = app.getActiveMember();
		if( activeUser != null && activeUser.equalsIgnoreCase(linkanduserId)){
			intent.setAction("UserOffline");
	    	intent.putExtra("chatMessage.user",linkanduserId);
	    	app.sendBroadcast(intent);
		}
	}
	
	public void changeStatus(String data){
		
		boolean changePersonal = false;
		ArrayList<String> dataSplit = splitData(data);
		
		// A third field equal to "C" selects the personal message. A missing or different third
		// field updates the status message.
		if(dataSplit.size()>2 && dataSplit.get(2).equalsIgnoreCase("C"))
			changePersonal = true;
		
		// Only the text before the first colon is used as the id, so "abc:1" becomes "abc".
		String [] userId = dataSplit.get(0).trim().split(":");
		
		values.clear();
		if(changePersonal)
	        values.put(column.USER_PERSONALMSG, dataSplit.get(1));
		else 
			values.put(column.USER_STATUSMSG, dataSplit.get(1));
		
		String where = column.USER_LINKANDUSERID +" = "+DatabaseUtils.sqlEscapeString(userId[0]);
		dbAdapter.updateUser(values, where, false);
		
		// Only status-message changes reach the cached ChatUser and the broadcasts.
		// Personal-message changes update the table alone.
		if(app.chatUsersMap.containsKey(userId[0]) && !changePersonal){
			
			ChatUser chatuser = app.chatUsersMap.get(userId[0]);
	        chatuser.info.statusMsg = dataSplit.get(1);
	        
	        //send that data to active user
	        app.sendBroadcast(chatListBroadCastIntent);
	        if (app.getActiveMember() != null	&& app.getActiveMember().equalsIgnoreCase(userId[0])) {
		    	intent.setAction("User Status changed");
		    	intent.putExtra("StatusMessage",app.getStatus(dataSplit.get(1)) );
		    	app.sendBroadcast(intent);
	    	}
		}
	}
	
}
