/*
 * Extends Callback with one method that passes an int result code.
 */
package callbacks;

public interface Callback_chats extends Callback{
	void _setResult(int resultCode);
}
