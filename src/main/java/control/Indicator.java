package control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A navigation bar button that draws one icon, at the offset given by setLocation or centred
 * in the view when no location was set.
 */
public class Indicator extends View {
    private Bitmap icon = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private short x, y;
    private boolean hasLocation = false;

    public Indicator(Context context, int drawableRes) {
        super(context);
        icon = BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }

    public void setLocation(short x, short y) {
        this.x = x;
        this.y = y;
        hasLocation = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null)
            return;
        if (hasLocation)
            canvas.drawBitmap(icon, x, y, paint);
        else
            canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2,
                    (getHeight() - icon.getHeight()) / 2, paint);
    }
}
