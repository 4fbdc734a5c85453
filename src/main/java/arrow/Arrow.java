/*
 * Draws two gray, anti-aliased line segments with a light shadow. Their endpoints are read once
 * from dimension resources in the constructor and reused on every draw.
 */
package arrow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import privalia.outlookmessenger.R;

//this Class Add the Arrow 
public class Arrow extends View {

	private Paint paint=new Paint();	
	private short x1_top,y1_top,x2_top,y2_top; 
	private short x1_bottom,y1_bottom,x2_bottom,y2_bottom; 

	public Arrow(Context context){
		super(context);	
		paint.setColor(Color.GRAY);	
		paint.setStrokeWidth(2.5F);
		paint.setAntiAlias(true);
		paint.setShadowLayer(2.0f, 1f, 1f, Color.LTGRAY);
		Resources resources=context.getResources();
		// getDimension returns pixels as a float, and the short cast drops the fraction, so 12.75
		// becomes 12.
		x1_top=(short)resources.getDimension(R.dimen.x_cell_arrow_topx1);
		y1_top=(short)resources.getDimension(R.dimen.y_cell_arrow_topy1);
		x2_top=(short)resources.getDimension(R.dimen.x_cell_arrow_topx2);
		y2_top=(short)resources.getDimension(R.dimen.y_cell_arrow_topy2);
		x1_bottom=(short)resources.getDimension(R.dimen.x_cell_arrow_bottomx1);
		y1_bottom=(short)resources.getDimension(R.dimen.y_cell_arrow_bottomy1);
		x2_bottom=(short)resources.getDimension(R.dimen.x_cell_arrow_bottomx2);
		y2_bottom=(short)resources.getDimension(R.dimen.y_cell_arrow_bottomy2);
	}

	
	@Override
	protected void onDraw(Canvas canvas){		
		super.onDraw(canvas); 	
		// Coordinates are relative to the view's top-left corner, so the segments don't move when
		// the view is resized.
		canvas.drawLine(x1_top, y1_top, x2_top, y2_top, paint);
		canvas.drawLine(x1_bottom, y1_bottom, x2_bottom, y2_bottom, paint);
	}
}
