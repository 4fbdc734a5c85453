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

/**
 * Turns split server messages into user rows and presence broadcasts. The Intent and ContentValues
 * are shared fields, so every method clears or overwrites them before use.
 */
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
	
	/**
	 * Expects at least 13 fields, indices 0 to 12. With fewer, get throws. Fields 13 and 14 are
	 * optional.
	 */
	public void onLineUsers(String data,String rServer,boolean connect){
		
		ArrayList<String> dataSplit = splitData(data);
	    
	    values.clear();
        values.put(column.hostName, dataSplit.get(0));
        values.put(column.ipAddress, dataSplit.get(1));
        values.put(column.userName, dataSplit.get(2));
        
        // An empty display name falls back to userName@hostName, so "ann" on "pc1" becomes
        // "ann@pc1".
        if(dataSplit.get(3).equalsIgnoreCase("")){
            values.put(column.displayName,dataSplit.get(2)+"@"+dataSplit.get(0));
        }else{
            values.put(column.displayName, dataSplit.get(3));
        }
        
        // Group names are trimmed and lowercased, and an empty group goes to "others".
        if(dataSplit.get(4).equalsIgnoreCase("")){
            values.put(column.groupName, "others");
        }else {
            values.put(column.groupName, dataSplit.get(4).trim().toLowerCase());
        }
        
        values.put(column.statusMsg, dataSplit.get(5));
        values.put(column.gender, dataSplit.get(6));
        values.put(column.time, dataSplit.get(7));
        values.put(column.version, dataSplit.get(8));
        
        if(dataSplit.get(9).equalsIgnoreCase("T")){
            values.put(column.admin, true);
        }else {
            values.put(column.admin, false);
        }
        
        // An empty port leaves portNO unset. A non-numeric value or one above 32767 throws
        // NumberFormatException.
        if(!dataSplit.get(10).equalsIgnoreCase("")){
            values.put(column.portNO, Short.parseShort(dataSplit.get(10).trim()));    
        }
        
        values.put(column.personalMsg, dataSplit.get(11).trim());
        
        String key = dataSplit.get(12);

        values.put(column.linkanduserId, key);
        
        // mail and phone number are optional trailing fields
        try{
            // If only field 13 is present, the mail is stored and phoneNo is left out.
            values.put(column.mail,dataSplit.get(13));
            values.put(column.phoneNo, dataSplit.get(14));
        }catch (Exception e) {}
        
        values.put(column.online, true);
        values.put(column.server, rServer );
        
        // Rows are keyed by linkanduserId, which is field 12. The key is escaped with
        // sqlEscapeString before it goes into the where clause.
        if(dbAdapter.isNewUser(dataSplit.get(12))){
            dbAdapter.insertUser(values);
        }else{
            String where = column.linkanduserId +" = "+DatabaseUtils.sqlEscapeString(dataSplit.get(12));
            dbAdapter.updateUser(values, where, true);
        }
        
		// Only a user already in the chat map gets its cached flag updated and a list refresh
		// broadcast.
		synchronized (app.chatUsersMap) {
			if(app.chatUsersMap.containsKey(key)){
				ChatUser temp = app.chatUsersMap.get(key);
				temp.info.onLine = true;
				app.sendBroadcast(chatListBroadCastIntent);
			}
		}
        
		String activeUser = app.getActiveMember();
		if( activeUser != null && activeUser.equalsIgnoreCase(key)){
			intent.setAction("UserOnline");
	    	intent.putExtra("chatMessage.user",activeUser);
	    	app.sendBroadcast(intent);
		}
	}
	
	/**
	 * Expects at least 7 fields, with the id at index 6. Field 2 is not read.
	 */
	public void offlineUser(String data){
		
		ArrayList<String> dataSplit = splitData(data);
        
        values.clear();
        
        // Offline notices about this client's own id are ignored.
        if(app.link_user_Id.equalsIgnoreCase(dataSplit.get(6))){return;}
        
        values.put(column.hostName, "");
        values.put(column.ipAddress,"");
        values.put(column.personalMsg, "");
        values.put(column.statusMsg, "");
        values.put(column.userName, dataSplit.get(0));
        
        if(dataSplit.get(1).equalsIgnoreCase("")){
            values.put(column.displayName,dataSplit.get(0));
        }else{
            values.put(column.displayName, dataSplit.get(1));
        }
        
        // The same group name is used in moveToOfflineUser. Keep both the same.
        values.put(column.groupName, "zzzzoffline users");
        values.put(column.gender, dataSplit.get(3));
        values.put(column.mail,dataSplit.get(4));
        values.put(column.phoneNo, dataSplit.get(5));
        values.put(column.linkanduserId, dataSplit.get(6));
        values.put(column.online, false);
        
        if(dbAdapter.isNewUser(dataSplit.get(6))){
            dbAdapter.insertUser(values);
        }else{
            String where = column.linkanduserId +" = "+DatabaseUtils.sqlEscapeString(dataSplit.get(6));
            dbAdapter.updateUser(values, where, true);
        }
	}
	
	public void moveToOfflineUser(String linkanduserId){
		
        // The group has to be read before the update, because the update replaces it with the
        // offline group.
        String groupNameDelete = dbAdapter.getGroupFromUser(linkanduserId);
		
		values.clear();
		values.put(column.online, false);
		values.put(column.groupName, "zzzzoffline users");
		String where = column.linkanduserId +" = "+DatabaseUtils.sqlEscapeString(linkanduserId);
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
	
	/**
	 * Field 0 may be "id:extra", and only the part before the first colon is used. Field 2 equal
	 * to "C" changes the personal message, and anything else changes the status.
	 */
	public void changeStatus(String data){
		
		boolean changePersonal = false;
		ArrayList<String> dataSplit = splitData(data);
		
		if(dataSplit.size()>2 && dataSplit.get(2).equalsIgnoreCase("C"))
			changePersonal = true;
		
		String [] userId = dataSplit.get(0).trim().split(":");
		
		values.clear();
		if(changePersonal)
	        values.put(column.personalMsg, dataSplit.get(1));
		else 
			values.put(column.statusMsg, dataSplit.get(1));
		
		String where = column.linkanduserId +" = "+DatabaseUtils.sqlEscapeString(userId[0]);
		dbAdapter.updateUser(values, where, false);
		
		// Personal message changes update only the database, not the cache or listeners.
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
