/*
 * Extends Callback with hooks for starting activities (the request code is a short), dismissing a
 * dialog, starting and stopping the service, the log-off menu title, state and visibility,
 * launching login, and connecting.
 */
package callbacks;

import android.content.Intent;

public interface Callback_userlist extends Callback{
	void _startActivityForResult(Intent intent,short requestCode);
	void _startActivity(Intent intent);
	void dismissDialogBox();
	void _startService();
	void _stopService();
	void logoffmenu_logoffTitle();
	void logffmenu_loginTitle();
	void logoffmenu_enable(boolean flag);
	void logoffmenu_visibility(boolean flag);
	void lanuchLoginActivity(boolean add);
	void connect();
}
