/*
 * Builds one row of a grouped table-style list as a RelativeLayout: the constructors pick a
 * rounded background from CellType (top, middle, bottom or single), onDraw paints an optional
 * bitmap and bold title straight onto the canvas at positions read from dimension resources, and
 * the add/set methods attach child views for a right-aligned label, a detail text, an Arrow
 * indicator or a hidden checkmark. addDetailtextLabel positions itself right of textLabel, so
 * addtextLabel must run first.
 */
package panel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arrow.Arrow;

import cellCategories.CellInfo;
import cellCategories.CellType;

import privalia.outlookmessenger.R;

public class Cell extends RelativeLayout {

	private Resources resources = null;
	private Bitmap img = null;
	private Arrow arrow;
	/**
	 * Drawing coordinates in pixels, filled by the initTitlePosition methods; constructors that
	 * skip those leave them at zero, drawing at the top-left corner.
	 */
	private short x_title, y_title, x_image, y_image;
	private Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stay 20 until setIndicator loads resource sizes; addDetailtextLabel uses arrow_width as its
	 * right margin, so calling setIndicator first reserves the real arrow width.
	 */
	public short arrow_width = 20, arrow_height = 20;
	public ImageView checkMarkIndicator=null;
	public CellType type = null;
	public String title = null;
	private Context context;
	public TextView textLabel,detailText;
	public CellInfo contentType;
	public int size = 17,textlabelFontSize=15;
	private int detailtextColor=Color.parseColor("#202020");
	private int detailtextSize=17;
	public String color="#3198fc";
	
	public Cell (Context context, CellType type) {
		super(context);
		this.context = context;
		resources = context.getResources();	
		this.type = type;
		// A null type or any other value sets no background here, whereas the four-argument
		// constructor falls back to cell_single.
		if (type == CellType.Group_First)
			this.setBackgroundResource(R.drawable.cell_top);
		else if (type == CellType.Group_Last)
			this.setBackgroundResource(R.drawable.cell_bottom);
		else if (type == CellType.Group_Middle)
			this.setBackgroundResource(R.drawable.cell_middle);
		else if (type == CellType.Single)
			this.setBackgroundResource(R.drawable.cell_single);
	}
	
	public Cell(Context context, Object img) {
		super(context);
		this.context = context;
		resources = context.getResources();
		// img must be an object whose toString is a drawable resource id, e.g. an Integer; a
		// non-numeric string throws NumberFormatException.
		if (img != null)
			this.img = BitmapFactory.decodeResource(getResources(),Integer.parseInt(img.toString()));
		this.setBackgroundResource(R.drawable.cell_single);
	}
	
	public Cell(Context context, String title) {
		super(context);
		this.context = context;
		resources = context.getResources();
		initTitlePositionWithoutImage();
		this.title = title;
		this.setBackgroundResource(R.drawable.cell_single);
	}
	
	public Cell(Context context,Object img,String title,CellType type){
		super(context);
		this.context = context;
		resources = context.getResources();
		initTitlePositionWithImage();
		if (img != null)
			this.img = BitmapFactory.decodeResource(getResources(),Integer.parseInt(img.toString()));
		this.title = title;
		this.type = type;
		if (type == CellType.Group_First)
			this.setBackgroundResource(R.drawable.cell_top);
		else if (type == CellType.Group_Last)
			this.setBackgroundResource(R.drawable.cell_bottom);
		else if (type == CellType.Group_Middle)
			this.setBackgroundResource(R.drawable.cell_middle);
		else
			this.setBackgroundResource(R.drawable.cell_single);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		// The bitmap is drawn first so the title paints over it.
		if (img != null)
			canvas.drawBitmap(img, x_image, y_image, null);
		if (title != null && img != null) {
			p.setFakeBoldText(true);
			p.setDither(true);
			p.setTextSize(size);
			canvas.drawText(title, x_title, y_title, p);
		}else if(title != null) {
			p.setFakeBoldText(true);
			p.setDither(true);
			p.setTextSize(size);
			canvas.drawText(title, x_title, y_title, p);
		}
	}
	
	/**
	 * The three trailing spaces leave a gap before the detail text; id must be unique in this cell
	 * because addDetailtextLabel anchors to it.
	 */
	public void addtextLabel(CharSequence title, LayoutParams params ,int id){
		this.textLabel = new TextView(context);
		textLabel.setText(title + "   ");
		textLabel.setLayoutParams(params);
		this.addView(textLabel);
		textLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		textLabel.setTextColor(Color.parseColor(color));
		textLabel.setId(id);
		textLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textLabel.setTextSize(textlabelFontSize);
	}

	public void addDetailtextLabel(CharSequence title){
		// Fills the space right of textLabel, minus arrow_width on the right so the single-line
		// text stops short of the indicator.
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.RIGHT_OF,textLabel.getId());
		params1.rightMargin = arrow_width;
		detailText = new TextView(context);
		detailText.setText(title);
		detailText.setSingleLine(true);
		detailText.setTextColor(detailtextColor);
		detailText.setTextSize(detailtextSize);
		detailText.setGravity(Gravity.CENTER_VERTICAL);
		detailText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		detailText.setLayoutParams(params1);
		this.addView(detailText);
	}

	private void initTitlePositionWithImage() {
		// getDimension returns pixels for the screen density, truncated to short; e.g. 10dp at
		// density 1.5 gives 15.
		x_title = (short) resources.getDimension(R.dimen.x_cell_drawtext_with_image);
		y_title = (short) resources.getDimension(R.dimen.y_cell_drawtext_with_image);
		x_image = (short) resources.getDimension(R.dimen.x_cell_drawimage);
		y_image = (short) resources.getDimension(R.dimen.y_cell_drawimage);	
		size = (short) resources.getDimension(R.dimen.size_cell_drawtext);
	}
	
	private void initTitlePositionWithoutImage(){
		x_title = (short) resources.getDimension(R.dimen.x_cell_drawtext_without_image);
		y_title = (short) resources.getDimension(R.dimen.y_cell_drawtext_without_image);
		size = (short) resources.getDimension(R.dimen.size_cell_drawtext);
	}
	
	public void setIndicator(){
		arrow_width = (short) resources.getDimension(R.dimen.width_cell_arrow);
		arrow_height = (short) resources.getDimension(R.dimen.height_cell_arrow);
		LayoutParams arrow_params = new LayoutParams(arrow_width,arrow_height);
		arrow_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrow_params.addRule(RelativeLayout.CENTER_VERTICAL);
		arrow = new Arrow(context);
		arrow.setLayoutParams(arrow_params);
		this.addView(arrow);
		// The 3-pixel right padding moves right-aligned children, the arrow included, 3 pixels in
		// from the edge.
		this.setPadding(0, 0, 3, 0);
	}
	
	public void setCheckMarkIndicatior(){
		LayoutParams checkmarkParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		checkmarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkmarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
		checkmarkParams.rightMargin=3;
		checkMarkIndicator=new ImageView(context);
		checkMarkIndicator.setLayoutParams(checkmarkParams);
		checkMarkIndicator.setImageResource(R.drawable.icon_checkmark);
		// INVISIBLE keeps its space in the layout, so showing it later does not shift other
		// children.
		checkMarkIndicator.setVisibility(View.INVISIBLE);
		this.addView(checkMarkIndicator);
	}
	
	public void removeViewAllViews(){
		removeAllViews();
	}
	
	/**
	 * Re-adds the children cleared by removeViewAllViews; arrow, textLabel and detailText must all
	 * exist and have no parent, since addView throws on null or on a view that is already
	 * attached.
	 */
	public void addAllViews(){
		this.addView(arrow);
		this.addView(textLabel);
		this.addView(detailText);
	}
}
