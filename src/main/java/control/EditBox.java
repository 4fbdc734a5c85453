package control;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key, seen before the input method, to its listener.
 * With a null listener it is a plain EditText.
 */
public class EditBox extends EditText {
    private BackKeyListener listener = null;

    public EditBox(Context context, BackKeyListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one press calls the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && listener != null) {
            listener.backkeyListener();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
