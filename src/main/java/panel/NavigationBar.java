/*
 * Builds a top bar as a RelativeLayout: each constructor first runs setProperties (fixed id, full
 * width, resource height and background, button size) and then adds a single-line white title
 * placed centred, by a caller's rule, or by caller's params. Buttons come afterward: one left or
 * right button, or a segmented pair in buttonGroup, which addBarButtonGroup must create before
 * addToGroup. The bar's own params are kept so addRule can position it later.
 */
package panel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import barbuttonCategories.BarButtonType;

import general.Info;

import privalia.outlookmessenger.R;

public class NavigationBar extends RelativeLayout {

	private Context context = null;
	private Resources resources = null;
	public Button leftbarbutton,rightbarbutton;
	public short title_id = 1;
	private short BUTTON_WIDTH,BUTTON_HEIGHT;
	/**
	 * Id of the last button passed to addToGroup, used to place a Group_Last button right of it; 0
	 * before any call.
	 */
	private short previousId = 0;
	private short maxLength = 18;
	private short text_size=13;
	public TextView title;
	private short padding5;
	private RelativeLayout.LayoutParams labelParams = null;	
	
	public RelativeLayout buttonGroup;
	private RelativeLayout.LayoutParams params = null;

	public NavigationBar(Context context){
		super(context);
		this.context = context;
		resources = context.getResources();
		setProperties();
		setPadding(padding5, 0, padding5, 0);
		labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLabel();
	}

	/**
	 * titleAlignMent is a RelativeLayout rule verb such as ALIGN_PARENT_LEFT; the title is
	 * vertically centred with a left margin of padding5, and no padding is set on the bar.
	 */
	public NavigationBar(Context context,int titleAlignMent){
		super(context);
		this.context = context;
		resources = context.getResources();
		setProperties();
		labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelParams.leftMargin=padding5;
		labelParams.addRule(titleAlignMent);
		setLabel();
	}

	/**
	 * The caller's params go to the title unchanged, so they must carry their own positioning
	 * rules.
	 */
	public NavigationBar(Context context,RelativeLayout.LayoutParams params){
		super(context);
		this.context = context;
		resources = context.getResources();
		setProperties();
		labelParams = params;
		setPadding(padding5, 0, padding5, 0);
		setLabel();
	}

	private void setProperties(){
		padding5=(short) resources.getDimension(R.dimen.value_5);
		setId(Info.NAVIGATIONBAR_ID);
		// Stored in params so later addRule calls change this same object; the height is a
		// dimension in pixels.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.height_navigationbar));
		setLayoutParams(params);
		setBackgroundResource(R.drawable.navigationbar);
		BUTTON_WIDTH = (short)(int) resources.getDimension(R.dimen.width_navbar_button);
		BUTTON_HEIGHT = (short)(int) resources.getDimension(R.dimen.height_navbar_button);
	}

	/**
	 * Verbs are added with no anchor, so only parent-relative rules such as ALIGN_PARENT_BOTTOM
	 * apply, taking effect on the next layout pass.
	 */
	public void addRule(int ... verb){
		for(int v : verb){
			params.addRule(v);
		}
	}

	private void setLabel(){
		title = new TextView(context);
		title.setId(title_id);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setSingleLine(true);
		title.setLayoutParams(labelParams);
		// Single line with END ellipsize shows a trailing ellipsis when the title outgrows its
		// width.
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		title.setTextColor(Color.WHITE);
		addView(title);
	}

	public void setMaxLength(short length){
		maxLength = length;
	}

	public void setTitle(String text){
		title.setText(text);
	}

	public String getTitle(){
		return title.getText().toString();
	}
	
	private void validateText(String text){
		float textWidth = title.getPaint().measureText(text);
		Log.v("Text Width", "" + textWidth);
	}

	/**
	 * Anchored left and centred vertically with a fixed 6-pixel padding, while addRightbarbutton
	 * reads its padding from a resource.
	 */
	public void addLeftbarbutton(CharSequence text) {
		LayoutParams params = new LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		leftbarbutton = new Button(context);
		leftbarbutton.setLayoutParams(params);
		leftbarbutton.setBackgroundResource(R.drawable.button_selector);
		leftbarbutton.setPadding(6, 6, 6, 6);
		leftbarbutton.setTextColor(Color.WHITE);
		// text_size is 13, read as sp here.
		leftbarbutton.setTextSize(text_size);
		leftbarbutton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		leftbarbutton.setText(text);
		addView(leftbarbutton);
	}
	
	public void addRightbarbutton(CharSequence text){
		// The resource's size in pixels, for this button's Paint only; later buttons keep text_size.
		short size = (short) resources.getDimension(R.dimen.size_navbar_button_text);
		short padding =  (short) resources.getDimension(R.dimen.padding_navbar_button);
		
		LayoutParams params = new LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		rightbarbutton = new Button(context);
		rightbarbutton.setLayoutParams(params);
		rightbarbutton.setBackgroundResource(R.drawable.button_selector);
		rightbarbutton.setPadding(padding, padding, padding, padding);
		rightbarbutton.setTextColor(Color.WHITE);
		Paint paint = rightbarbutton.getPaint();
		paint.setTextSize(size);
		rightbarbutton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// The text is set after the Paint size, so the layout it triggers measures with the new
		// size.
		rightbarbutton.setText(text);
		addView(rightbarbutton);
	}

	/**
	 * Calling this again replaces the buttonGroup field while the old group stays in the bar, so
	 * removeBarButtonGroup then removes only the newest.
	 */
	public void addBarButtonGroup(int alignMent) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(alignMent);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonGroup = new RelativeLayout(context);
		addView(buttonGroup,params);
	}

	/**
	 * Returns a horizontal LinearLayout as tall as the bar for callers to fill; the bar keeps no
	 * reference to it.
	 */
	public LinearLayout addPanelGroup(int  alignMent){
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(alignMent );
		LinearLayout panelGroup = new LinearLayout(context);
		panelGroup.setOrientation(LinearLayout.HORIZONTAL);
		addView(panelGroup,params);
		return panelGroup;
	}




	/**
	 * Group_First stays at the group's top-left; Group_Last sits right of the previous button with
	 * a -1 margin so borders overlap by one pixel; other types get no background or rule. E.g. id
	 * 5 as first, then 6 as last: 6 sits right of 5.
	 */
	public Button addToGroup(BarButtonType type,CharSequence text,short id) {
		Button but = new Button(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);

		if(BarButtonType.Group_First == type)
			but.setBackgroundResource(R.drawable.navigationbar_buttonleft);

		else if(BarButtonType.Group_Last == type) {
			params.addRule(RelativeLayout.RIGHT_OF,previousId);
			params.leftMargin = -1;
			but.setBackgroundResource(R.drawable.navigationbar_buttonright);
		}

		but.setId(id);
		but.setPadding(6, 6, 6, 6);
		but.setTextColor(Color.WHITE);
		but.setTextSize(text_size);
		but.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		but.setText(text);
		// Recorded after use, so the next Group_Last button attaches to this one.
		previousId = id;
		buttonGroup.addView(but, params);
		return but;
	}


	public void removeBarButtonGroup(){
		removeView(buttonGroup);
	}
}
