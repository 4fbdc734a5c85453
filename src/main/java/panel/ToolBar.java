/*
 * A padded horizontal bar. The one-argument form fills the parent's width at a fixed height of 55
 * pixels with the navigation bar background. The two-argument form takes layout params from the
 * caller and uses the message toolbar background.
 */
package panel;

import android.content.Context;
import android.widget.RelativeLayout;

import privalia.outlookmessenger.R;

public class ToolBar extends RelativeLayout
{
    public ToolBar(Context context)
    {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,55));
        setBackgroundResource(R.drawable.navigationbar);
        final int padding = 5;
        setPadding(padding,padding,padding,padding);
    }
    public ToolBar(Context context, LayoutParams params)
    {
        super(context);
        setLayoutParams(params);
        setBackgroundResource(R.drawable.message_toolbar);
        final int padding = 5;
        setPadding(padding,padding,padding,padding);
    }
}
