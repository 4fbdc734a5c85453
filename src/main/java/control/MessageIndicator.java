package control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import privalia.outlookmessenger.R;

/**
 * A navigation bar button showing the chat icon and, while messageCount holds a number, a badge
 * with that count. Callers set messageCount and then call invalidate().
 */
public class MessageIndicator extends View {
    public String messageCount = "";
    private Bitmap icon = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x_icon, y_icon, x_circle, y_circle, outerRadius, innerRadius, strokeWidth,
            x_count, y_count, textSize;

    public MessageIndicator(Context context, int drawableRes) {
        super(context);
        Resources resources = context.getResources();
        icon = BitmapFactory.decodeResource(resources, drawableRes);
        x_icon = resources.getDimension(R.dimen.x_messageindicator);
        y_icon = resources.getDimension(R.dimen.y_messageindicator);
        x_circle = resources.getDimension(R.dimen.x_messageindicator_circle);
        y_circle = resources.getDimension(R.dimen.y_messageindicator_circle);
        outerRadius = resources.getDimension(R.dimen.messageindicator_outterradious);
        innerRadius = resources.getDimension(R.dimen.messageindicator_innerradious);
        strokeWidth = resources.getDimension(R.dimen.width_stroke_circle_messageindicator);
        x_count = resources.getDimension(R.dimen.x_messageindicator_messagecount);
        y_count = resources.getDimension(R.dimen.y_messageindicator_messagecount);
        textSize = resources.getDimension(R.dimen.size_text_messageindicator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (icon != null)
            canvas.drawBitmap(icon, x_icon, y_icon, paint);
        if (messageCount.trim().equals(""))
            return;
        // white ring with a red disc inside
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x_circle, y_circle, outerRadius, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(x_circle, y_circle, innerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x_circle, y_circle, innerRadius, paint);
        // the count; one digit counts carry a leading space that keeps them centred
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(messageCount, x_count, y_count, paint);
        paint.setTypeface(Typeface.DEFAULT);
    }
}
