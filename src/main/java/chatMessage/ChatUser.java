/*
 * Keeps the state of one conversation: its type, name, user info, last message detail and, for
 * group chats, members split into remote, other and linked lists. The type char decides which
 * collections exist. Announcements get none, single chats get only groupUsers and info, and group
 * chats also get the three membership collections. The get methods flatten membership into
 * comma-separated id strings. removeUserFromGroup reads a key prefix to pick the list to remove
 * from. Access to groupUsers is synchronized on the map itself.
 */
package chatMessage;

import android.util.Log;

import general.Info;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import users.UserInfo;

public class ChatUser{
	public short unReadCount=0;
	public String name=null;
	public UserInfo info;
	private MessageDetail lastMessageDetail=null;
	public ArrayList<String> remoteUsers=null;
	public ArrayList<String> otherUsers=null;	
	public Hashtable<String,ArrayList<String>>linkUsers=null;
	public LinkedHashMap<String, UserInfo> groupMembers=null;
	public LinkedHashMap<String, String> groupUsers=null;
	public String removeMsg="";
	public short fileLength=0;
	private ArrayList<String> linkUserIds=null;
	private char chatType;//A=Announcement,S=Single Chat, G=Group Chat
	
	
	/**
	 * Single chats keep remoteUsers, otherUsers and linkUsers null until changeToGroup, so the
	 * membership methods need a group-type instance.
	 */
	public ChatUser(char type){
		lastMessageDetail=new MessageDetail();
		chatType=type;
		if(type!=Info.TYPE_ANNOUNCEMENT){
			groupUsers=new LinkedHashMap<String, String>();			
			info=new UserInfo();
			if(type==Info.TYPE_CHAT_GROUP){
				initGroups();
			}
		}
	}
	public MessageDetail getMessageDetail(){
		return lastMessageDetail;
	}
	/**
	 * initGroups replaces the membership collections with new empty ones, so calling this on an
	 * existing group drops its remote, other and link users; groupUsers is kept.
	 */
	public void changeToGroup(){
		chatType=Info.TYPE_CHAT_GROUP;
		initGroups();
	}
	public boolean isAnnounceMent(){
		return chatType==Info.TYPE_ANNOUNCEMENT;
	}
	public boolean isSingleChat(){
		return chatType==Info.TYPE_CHAT_SINGLE;
	}
	public boolean isGroupChat(){
		return chatType==Info.TYPE_CHAT_GROUP;
	}	
	public void addMessage(long stime,String key,String message){
		MessageDetail obj=new MessageDetail();
		obj.time=stime;
		obj.title=key;
		obj.message=message;
		obj.isYou=true;
		obj.isUnread=true;
	}
	public void addMessage(long stime,String key,String message,boolean isLeft){
		MessageDetail obj=new MessageDetail();
		obj.time=stime;
		obj.title=key;
		obj.message=message;
		obj.isYou=true;
		obj.isUnread=true;
		obj.isLeft=isLeft;
	}
	@Deprecated
	public MessageDetail getLastMsgFromHistory(){		
		return null;		
	}	
	public void addUserToGroup(String userkey,String username){
		synchronized(groupUsers){
			groupUsers.put(userkey,username);
		}
	}
	public void removeOnlyGroupMember(String userKey){
		synchronized(groupUsers){
			groupUsers.remove(userKey);
		}
	}
	/**
	 * Keys are split on the underscore. For a server user, "0_abc" removes "abc" from remoteUsers,
	 * and "7_abc" removes "abc" from the list under "7" in linkUsers. Non-server users are removed
	 * from otherUsers by the full key. groupMembers must hold the key, or the userserver check
	 * throws.
	 */
	public void removeUserFromGroup(String userKey){
		String[] key=null;
		UserInfo u=groupMembers.get(userKey);
		if(u.userserver.equalsIgnoreCase("true")){
			key=userKey.split("_");
			if(key[0].equalsIgnoreCase("0")){
				remoteUsers.remove(key[1]);
			}
			else{
				removeLinkUsers(key[0], key[1]);
			}
		}
		else{
			otherUsers.remove(userKey);
		}
		removeOnlyGroupMember(userKey);
	}
	public String getDisplayNameFrom(String ekey){
		synchronized(groupUsers){
			return groupUsers.containsKey(ekey) ?  groupUsers.get(ekey) : "";
		}
	}
	public UserInfo getUserInfoFromGroup(String ekey){
		return groupMembers.containsKey(ekey) ? groupMembers.get(ekey) : null;
	}
	public void addRemoteUsers(String userid){
		if(!remoteUsers.contains(userid)){
			remoteUsers.add(userid);
		}
	}
	public void addOtherUsers(String otherId){
		if(!otherUsers.contains(otherId)){
			otherUsers.add(otherId);
		}
	}
	/**
	 * Duplicates are ignored. The linkUserIds field only holds the list being updated.
	 */
	public void addLinkUsers(String linkid,String userid){
		if(linkUsers.containsKey(linkid)){
			linkUserIds=linkUsers.get(linkid);
			if(!linkUserIds.contains(userid))
				linkUserIds.add(userid);
		}
		else{
			linkUserIds=new ArrayList<String>();
			linkUserIds.add(userid);
			linkUsers.put(linkid, linkUserIds);
			Log.v("added to linkusers"," yes");
		}
	}
	public void removeLinkUsers(String linkid,String userid){
		try{
			// An unknown linkid gives a null list, and the resulting exception is caught and only
			// logged.
			ArrayList<String> changingUsers=linkUsers.get(linkid);
			changingUsers.remove(userid);
		}catch(Exception e){Log.v("Remove Link user Exception "," "+e.getMessage());}
	}
	/**
	 * Emits one key_userid pair per linked user with a trailing comma, e.g. {"7":["a","b"]} gives
	 * "7_a,7_b,". Hashtable key order is not defined.
	 */
	public String getLinkUsers(){
		Iterator<String> iterate=linkUsers.keySet().iterator();
		String key;
		String linkuserIds="";
		while(iterate.hasNext()){
			key=iterate.next();
			ArrayList<String> userIds=linkUsers.get(key);
			for(String userid:userIds){
				linkuserIds+=key+"_"+userid+",";
			}
		}
		return linkuserIds;
	}	
	public String getRemoteUsers(){
		String users="";
		Iterator<String> iterate=remoteUsers.iterator();
		while(iterate.hasNext()){
			// The "0_" prefix matches the remote key form that removeUserFromGroup parses, e.g.
			// ["x","y"] gives "0_x,0_y,".
			users+="0_"+iterate.next()+",";
		}
		return users;
	}
	public String getOtherUsers(){
		String users="";
		Iterator<String> iterate=otherUsers.iterator();
		while(iterate.hasNext()){
			users+=iterate.next()+",";
		}
		return users;
	}
	
	public short getTotalUnreadMessage(){
		return 0;		
	}
	/**
	 * For an announcement groupUsers is null, so the clear call throws and the catch ends the
	 * method after info, removeMsg and name are reset.
	 */
	public void clear(){
		try{
			info=null;
			removeMsg=null;
			this.name=null;
			groupUsers.clear();groupUsers=null;
			if(!isSingleChat()){				
				remoteUsers.clear();
				otherUsers.clear();
				linkUsers.clear();			
			}
		}catch(Exception e){}
	}
	private void initGroups(){
		remoteUsers=new ArrayList<String>();
		otherUsers=new ArrayList<String>();
		linkUsers=new Hashtable<String, ArrayList<String>>();
	}
	public String getGroupUserNames(){
		synchronized(groupUsers){
			String names="";
			for(String temp:groupUsers.values()){
				names+=temp+",";
			}
			// The trailing comma is cut, e.g. names Ann and Bo give "Ann,Bo". An empty group gives
			// the dash placeholder.
			return names.equalsIgnoreCase("") ? "---------" : names.substring(0,names.length()-1);
		}
	}
	public String getGroupUserIds(){
		synchronized(groupUsers){
			String ids="";
			for(String temp:groupUsers.keySet()){
				ids+="'"+temp+"',";
			}
			// Keys are single-quoted in insertion order, e.g. k1 and k2 give "'k1','k2'". No
			// members give an empty string.
			ids=ids.equalsIgnoreCase("") ? ids : ids.substring(0,ids.length()-1);
			return ids;
		}
	}
	
}
