/*
 * Draws the same striped background as BackgroundView but as a RelativeLayout; its
 * LinearLayout.LayoutParams mean it expects a LinearLayout parent.
 */
package panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BackgroundViewRelative extends RelativeLayout {

    private Paint p=null;
    public short width,height;

    public BackgroundViewRelative(Context context,short width,short height) {
        super(context);
        this.width=width;
        this.height=height;
        p =new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setDither(true);
        p.setStrokeWidth(3);
        p.setColor(Color.rgb(203,210,216));
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.rgb(197, 204, 212));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x=9;
        // For width 100, 100/9 = 11 lines are drawn at x = 9 to 99; the stored height, not the
        // measured one, sets their length.
        int numberoflines=width/x;
        for(int i=1;i<=numberoflines;i++){
            canvas.drawLine(x,0,x,height,p);
            x+=9;
        }
    }
}
