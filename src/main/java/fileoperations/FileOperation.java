/*
 * Lists the two directions a file transfer can take.
 */
package fileoperations;

public enum FileOperation {
	SEND, RECEIVE
}
