/*
 * A DataSplitProcess subclass that only passes the app and command to its parent constructor.
 */
package privalia.outlookmessenger;

import abstractClass.DataSplitProcess;

import service.Command;

class Detail extends DataSplitProcess{

	public Detail(MyApplication app, Command command) {
		super(app, command);
	}
	
}
