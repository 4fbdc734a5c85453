/*
 * Declares a single hook, openFileChooser, with no arguments or result.
 */
package callbacks;

public interface Callback_others {
	void openFileChooser();
}
