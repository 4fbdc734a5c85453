/*
 * Holds the path and name of one file; the constructor leaves userkey null.
 */
package fileoperations;

public class SingleFile {
	public String filePath;
	public String fname;
	public String userkey;

	public SingleFile(String filePath, String fname) {
		this.filePath = filePath;
		this.fname = fname;
	}

	public void sendRequest(String userkey, String server) {

	}
}
