/*
 * Draws one line of bold header text in a fixed colour with a white shadow offset 2 pixels down,
 * with position and text size read from dimension resources.
 */
package panel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import privalia.outlookmessenger.R;

public class HeaderView extends View {

	private short x, y;
	private String title;
	private Paint paint;
		
	public HeaderView(Context context,String title){
		super(context);
		Resources resources = context.getResources();
		this.title = title;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#4c566c"));
		paint.setShadowLayer(2, 0, 2, Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextSize(resources.getDimension(R.dimen.header_textsize));
		// The text origin in pixels; y is the baseline, so it must exceed the text height for the
		// glyphs to show fully.
		x = (short) resources.getDimension(R.dimen.header_text_x);
		y = (short) resources.getDimension(R.dimen.header_text_y);
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(title, x, y, paint);
	}
}
