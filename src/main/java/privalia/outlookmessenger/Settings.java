/*
 * Shows a settings screen built by SettingsLayout, sized from the default display's width and
 * height. It sets the application's shared applicationOpen flag while this activity is in the
 * foreground and clears it when paused.
 */
package privalia.outlookmessenger;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

public class Settings extends Activity {
    private MyApplication app = null;
    private SettingsLayout layout_settings = null;
    private Display display = null;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        display = getWindowManager().getDefaultDisplay();
        // Display width and height are narrowed to short for the layout constructor; redraw
        // receives the same casts.
        this.layout_settings = new SettingsLayout(this, (short) display.getWidth(), (short) display.getHeight());
        setContentView(layout_settings.getView());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The result is set during creation, so it is already in place if the activity finishes
        // without further calls.
        setResult(Activity.RESULT_OK, layout_settings.getData());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the flag is true only between resume and pause.
        app.applicationOpen = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        app.applicationOpen = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reuses the display captured in onCreate, reading its current width and height to redraw
        // the layout after a configuration change such as rotation.
        layout_settings.redraw((short) display.getWidth(), (short) display.getHeight());
    }
}
