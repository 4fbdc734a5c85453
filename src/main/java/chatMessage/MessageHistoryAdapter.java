/*
 * Binds a list of MessageDetail entries to list rows, one recycled text cell per message,
 * formatted as HTML. initMessageHistroy must be called before the adapter is used, because
 * getCount reads the list. The list is held by reference, so changes to it show on the next
 * redraw.
 */
package chatMessage;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class MessageHistoryAdapter extends BaseAdapter {
	
	private MyApplication app=null;	
	private LayoutInflater inflater = null;
	private ArrayList<MessageDetail> messageList=null;	
	private MessageDetail messageDetail=null;
	private Spanned msg=null;
	private TextView textView=null;
	private int youColor=Color.rgb(239, 251, 255); 
	public MessageHistoryAdapter(MyApplication app){
		this.app=app;
		inflater=LayoutInflater.from(app);
	}
	public void initMessageHistroy(ArrayList<MessageDetail> messageList	){		
		this.messageList=messageList;		
	}

	public int getCount() {	
		return messageList.size();
	}
	
	public MessageDetail getItem(int position) {
		return messageList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A recycled cell is reused as is. Every branch sets both gravity and background, so no
	 * styling carries over from the previous row.
	 */
	public View getView(int position, View chatcell, ViewGroup parent) {		
		if (chatcell == null) {			
			chatcell = inflater.inflate(R.layout.messagehistroy, parent,false);
		}
		
		textView=((TextView)chatcell.findViewById(R.id.messagehistroy_messageinfo));
		messageDetail=messageList.get(position);		
		// isLeft is checked before isYou, so such entries always show as one small grey centered
		// line of title and message.
		if(messageDetail.isLeft){
			textView.setGravity(Gravity.CENTER);
			chatcell.setBackgroundColor(Color.WHITE);
			msg=Html.fromHtml("<small><font color='#505050'>"+messageDetail.title+" "+messageDetail.message+"</font></small>");
		}else if(messageDetail.isYou){
			textView.setGravity(Gravity.LEFT);
			msg=Html.fromHtml("<b>"+messageDetail.title+"</b>"+"<br/>"+ messageDetail.message);
			chatcell.setBackgroundColor(youColor);
		}else{		
			textView.setGravity(Gravity.LEFT);
			msg=Html.fromHtml("<b>"+messageDetail.title+"</b>"+"<br/>"+ messageDetail.message);
			chatcell.setBackgroundColor(Color.WHITE);
		}
		// Rendering clears the unread flag, so the light grey highlight appears only on the first
		// bind; scrolling back shows the normal background.
		if(messageDetail.isUnread){
			messageDetail.isUnread=false;
			chatcell.setBackgroundColor(Color.LTGRAY);
		}
		textView.setText(msg);		
		return chatcell;
	}	
}
