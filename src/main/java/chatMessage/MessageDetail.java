/*
 * Holds one message's fields and display flags, and clear resets every field to its initial value.
 */
package chatMessage;

public class MessageDetail{
	public String userkey="";
	public String message;
	public String title;
	public long time=0;
	public boolean isYou=false;
	public boolean isUnread=false;
	public boolean isLeft=false;
	
	public void clear(){
		userkey="";
		message=null;
		title=null;
		isYou=false;
		isUnread=false;
		isLeft=false;
		time=0;
	}
	
}
