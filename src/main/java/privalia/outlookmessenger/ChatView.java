/*
 * Builds a chat screen in code as a RelativeLayout. A 55-pixel toolbar sits at the bottom, holding
 * a Send button on the right and a single-line message field to its left. Above the toolbar is a
 * message history list that keeps the newest rows in view. The constructor builds the toolbar
 * first and the history list second, and the list's placement rule refers to the toolbar's id.
 */
package privalia.outlookmessenger;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import panel.ToolBar;

public class ChatView extends RelativeLayout implements View.OnClickListener{

	private ListView messageHistoryList = null;
	private MyApplication app = null;
	private ToolBar toolbar = null;
	private Button sendButton = null;
	private EditText messageText = null;
	
	/**
	 * Small ids for the layout's children, used by the ABOVE and LEFT_OF rules. They must differ
	 * from one another among siblings for those rules to resolve.
	 */
	private final short CONTAINER_ID = 1;
	private final short TOOLBAR_ID  = 3;
	private final short SEND_BUTTON_ID = 4;
	private final short MESSAGE_TEXT_ID = 5;
	
	public ChatView(MyApplication app) {
		super(app);
		this.app = app;
		setId(CONTAINER_ID);
		initToolBar();
		initMessageHistoryList();
	}
		 
	private void initChat(String userKey){
		
	}
	
	private void initMessageHistoryList(){
		RelativeLayout.LayoutParams messageHistorylistLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The list fills the parent, but the ABOVE rule ends it at the top edge of the toolbar.
		messageHistorylistLayoutParam.addRule(RelativeLayout.ABOVE, TOOLBAR_ID);
		messageHistoryList = new ListView(app);
		messageHistoryList.setLayoutParams(messageHistorylistLayoutParam);
		messageHistoryList.setBackgroundColor(Color.WHITE);
		// Always-scroll transcript mode together with stacking from the bottom keeps the newest
		// message visible as rows are added.
		messageHistoryList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		messageHistoryList.setStackFromBottom(true);
		messageHistoryList.setDividerHeight(0);
		addView(messageHistoryList);
	}
	
	private void initToolBar(){
		LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 55);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolbar = new ToolBar(app, layoutParams);
		toolbar.setId(TOOLBAR_ID);
		addView(toolbar);
		
		// The button is 50 by 50 pixels, right-aligned and vertically centred in the toolbar.
		LayoutParams sendButtonLayoutParams = new LayoutParams(50, 50);
		sendButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sendButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		sendButton = new Button(app);
		sendButton.setId(SEND_BUTTON_ID);
		sendButton.setBackgroundResource(R.drawable.button_selector);
		sendButton.setLayoutParams(sendButtonLayoutParams);
		sendButton.setPadding(6, 6, 6, 6);
		sendButton.setTextColor(Color.WHITE);
		sendButton.setTextSize(14);
		sendButton.setTypeface(Typeface.DEFAULT_BOLD);
		sendButton.setText("Send");
		sendButton.setOnClickListener(this);
		toolbar.addView(sendButton);
		
		LayoutParams messageTextLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The field takes the width left of the Send button, with a 5-pixel gap. The rule depends
		// on the button's id being set above.
		messageTextLayoutParams.addRule(RelativeLayout.LEFT_OF, SEND_BUTTON_ID);
		messageTextLayoutParams.rightMargin = 5;
		messageText = new EditText(app);
		messageText.setLayoutParams(messageTextLayoutParams);
		messageText.setId(MESSAGE_TEXT_ID);
		messageText.setSingleLine(true);
		messageText.setHorizontallyScrolling(true);
		messageText.setEllipsize(TextUtils.TruncateAt.END);
		// The keyboard offers a Send action, and the input type turns off suggestions.
		messageText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		messageText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		messageText.setBackgroundResource(R.drawable.white_bg);
		messageText.setHint("Type Message");
		toolbar.addView(messageText);
	}
	
	public void onClick(View v) {
			
	}
}
