/*
 * Declares four no-argument menu actions: log off, settings, about and exit.
 */
package callbacks;

public interface MenuCallback {
	public void logOffMenu();
	public void showSetting();
	public void showAbout();
	public void exitMenu();
}
