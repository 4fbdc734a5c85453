/*
 * Declares the app-open flag, finish, and service bind and unbind hooks.
 */
package callbacks;

public interface Callback {
	void setApplicationOpen(boolean flag);
	void _finish();
	void _bindService();
	void _unbindService();

}
