package control;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import panel.Popup;

/**
 * A popup holding one content view. show(View) drops it down below an anchor, show() centres it
 * over the activity window. The dismiss listener, when given, runs on every dismissal.
 */
public class PopupView extends Popup {
    private Activity activity = null;

    public PopupView(Context context, PopupWindow.OnDismissListener listener) {
        super(context);
        if (context instanceof Activity)
            activity = (Activity) context;
        mWindow.setOnDismissListener(listener);
    }

    public void setContentView(View view) {
        mWindow.setContentView(view);
    }

    public void setSize(short width, short height) {
        mWindow.setWidth(width);
        mWindow.setHeight(height);
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Dismisses the popup when it is showing, else does nothing. Callers pass true on lifecycle
     * teardown and false after a pick; both close the window the same way.
     */
    public void onDismiss(boolean teardown) {
        if (isShowing())
            mWindow.dismiss();
    }
}
