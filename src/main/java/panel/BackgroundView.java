/*
 * Draws a vertical LinearLayout that fills its parent, with a solid background and thin lighter
 * vertical lines every 9 pixels across the width given to the constructor.
 */
package panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BackgroundView extends LinearLayout {

    private Paint p=null;
    public short width,height;

    public BackgroundView(Context context,short width,short height) {
        super(context);
        this.width=width;
        this.height=height;
        p =new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setDither(true);
        p.setStrokeWidth(3);
        p.setColor(Color.rgb(203,210,216));
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.rgb(197, 204, 212));
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x=9;
        // Lines go at x = 9, 18, ... for width/9 lines; e.g. width 100 gives 11 lines, the last at
        // x = 99. Width and height are not measured, so they must match the real size.
        int numberoflines=width/x;
        for(int i=1;i<=numberoflines;i++){
            canvas.drawLine(x,0,x,height,p);
            x+=9;
        }
    }
}
