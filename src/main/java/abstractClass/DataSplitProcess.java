package abstractClass;

import java.util.ArrayList;

import service.Command;

import privalia.outlookmessenger.MyApplication;

/**
 * Base of the handlers that read "<D<"-separated records.
 */
public abstract class DataSplitProcess {

	protected MyApplication app = null;
	protected Command command = null;

	public DataSplitProcess(MyApplication app, Command command) {
		this.app = app;
		this.command = command;
	}

	/**
	 * Returns the fields of a record, each ended by CMD_SEPARATOR. Empty fields are kept, text
	 * after the last separator is dropped and nothing is trimmed. "a<D<<D<b" gives ["a", ""].
	 */
	protected ArrayList<String> splitData(String data) {
		ArrayList<String> fields = new ArrayList<String>();
		String separator = command.CMD_SEPARATOR;
		int pos = 0;
		int index;
		while ((index = data.indexOf(separator, pos)) != -1) {
			fields.add(data.substring(pos, index));
			pos = index + separator.length();
		}
		return fields;
	}
}
