/*
 * Runs one login to the messenger server on a worker thread and reports the outcome on screen and
 * through app-wide broadcasts. execute stores the arguments, shows a connecting dialog when an
 * Activity was given, and starts the thread. run connects with the first argument and sends the
 * user name. It then reads replies: the first one fixes the text encoding and triggers sending the
 * credentials, and the next one decides success or failure. Login flags, errorMsg and the socket
 * are shared through the MyApplication object, and a cancel on the dialog clears flag to stop the
 * read loop.
 */
package privalia.outlookmessenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.io.EOFException;
import java.net.SocketTimeoutException;

import communication.SocketOperator;

import database.DataBaseAdapter;

import service.Command;
import service.Mode;

/**
 * Each instance can run only once, because execute calls Thread.start and a second start throws
 * IllegalThreadStateException.
 */
public class LoginProcess extends Thread {
	
	/* Variables Declaration Start */
	private Activity context = null;
	/**
	 * The connecting, authenticating and authentication flags, errorMsg and socketOperator used
	 * here all live on this shared object, so other components see what this thread sets.
	 */
	private MyApplication app = null;
	
	/**
	 * When true, a cancel also sets cancelAutenticating and broadcasts the "Connection Failed"
	 * action.
	 */
	private boolean notifyConnectionFailed = false;
	
	/**
	 * Null when built by the service constructor; the UI runnables then throw on it, and their
	 * catch blocks swallow that.
	 */
	public ProgressDialog progressDialog = null;
	
	private Intent intent = null;
	
	private DataBaseAdapter dbAdapter = null;
	
	private Command command=null;
	
	/**
	 * Set by execute. Index 0 goes to connectToServer, and indexes 1 and 2 go to the credential
	 * calls once the first reply arrives.
	 */
	private String []params=null;
	
	/**
	 * Set when the server rejects the login; read and cleared only by showconnectionstatus.
	 */
	private boolean auticationfailed=false;
	
	/**
	 * Keeps the reply loop running. A cancel clears it, so the loop stops and a later read error
	 * is not reported as a failure.
	 */
	private boolean flag = true;
	
	/**
	 * Null until run starts or a cancel sets FINISHED.
	 */
	private LoginStatus loginstatus = null;
	
	/**
	 * Built once by showAlert and kept, so later alerts reuse the same dialog with a new message.
	 */
	private AlertDialog.Builder builder = null;
	
	private AlertDialog dialog = null;
	
	private DialogInterface.OnClickListener onClickListener = null;
	
	private DialogInterface.OnCancelListener onCancelListener = null;
	
	private Intent loginIntent = null;
	
	private Intent authenticationIntent = null;
	
	/* Variables Declaration End */
	
	/* Calling From Activity */
	public LoginProcess(Activity context, boolean notifyConnectionFailed, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		
		
		this.context = context;
		
		// The cast requires the application class to be MyApplication.
		this.app = (MyApplication) context.getApplicationContext();
		
		this.intent=new Intent();
		
		this.notifyConnectionFailed = notifyConnectionFailed;
		
		this.onClickListener = onClickListener;
		
		this.onCancelListener = onCancelListener;

		//initializing DataBaseAdapter
	 	dbAdapter = app.getDataBaseAdapter();
	 	
	 	// initializing SocketOperator
	 	app.socketOperator = new SocketOperator(app);
	 	
	 	initialize();
	}
	
	
	/* Calling From Service */
	public LoginProcess(MyApplication app, boolean notifyConnectionFailed, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		
		this.app = app;
		
		this.intent=new Intent();
		
		this.notifyConnectionFailed = notifyConnectionFailed;
		
		this.onClickListener = onClickListener;
		
		this.onCancelListener = onCancelListener;

		//initializing DataBaseAdapter
	 	dbAdapter = app.getDataBaseAdapter();
	 	
	 	// initializing SocketOperator
	 	app.socketOperator = new SocketOperator(app);
	 	
	 	initialize();
	}
	
	private void initialize() {
		
		command = new Command();
		
		// Authentication is broadcast only on success; LoginInfo is broadcast on both success and
		// rejection.
		loginIntent = new Intent("LoginInfo");
		authenticationIntent = new Intent("Authentication");
		
	}

	/**
	 * The params are stored before the thread starts so run can see them. onPreExecute shows a
	 * dialog, so this is called where the UI may be touched.
	 */
	public void execute(String ... strings) {
		this.params = strings;
		onPreExecute();
		start();
	}
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		public void onCancel(DialogInterface dialog) {
			
			// The interrupt makes run skip the failure alert and doInBackground stop right after
			// connecting. It does not end a read blocked on a plain socket stream.
			LoginProcess.this.interrupt();

			loginstatus = LoginStatus.FINISHED;
			
			try {
				
				// Only the authenticating branch drops the server connection; while still
				// connecting, no disconnect is made here.
				if(app.authenticating) {
					
					flag = false;
					
					app.authenticating = false;
					
					if (notifyConnectionFailed) {
						
						app .cancelAutenticating = true;
						
						// send the broadcast for login proccess
						intent.setAction("Connection Failed");
						app.sendBroadcast(intent);
					}
					
					app.disConnectServer(false);
				}
				else if(app.connecting) {
					
					flag = false;
					
					if (notifyConnectionFailed) {
						
						app .cancelAutenticating = true;
						
						// send the broadcast for login proccess
						intent.setAction("Connection Failed");
						app.sendBroadcast(intent);
					}
				}
			}
			catch(Exception e) {
				
			}
		}
	};
	
	// shows the connecting dialog when started from an activity
	private void onPreExecute() {
		
		app.connecting = true;
		
		// The dialog is cancelable and reports cancels to cancelListener.
		if(context != null) 
			progressDialog = ProgressDialog.show(context, "", " Connecting . . .", true, true, cancelListener);
	}
	
	// shows the current login state on the given activity
	@Deprecated
	private boolean showconnectionstatus(Activity context) {
		
		// Checks run in order: connecting, authenticating, pending errorMsg, then rejected
		// credentials. The first one that holds is shown and true is returned.
		if (app.connecting) {
			
			this.context = context;
			
			// while connecting
			progressDialog = ProgressDialog.show(context, "", " Connecting . . .", true, true, cancelListener);
			return true;
		}
		
		this.context = context;
		if (app.authenticating) {
			
			// while authenticating
			progressDialog = ProgressDialog.show(context, "", " Authenticating . . .", true, true, cancelListener);
			return true;
		}
		
		this.context = context;
		if (app.errorMsg != null) {
			
			// while an error occurred
			showAlert();
			
			return true;
		}
		
		if (auticationfailed) {
			
			// while authentication failed
			Toast.makeText(app, "Authentication Failed.", Toast.LENGTH_SHORT).show();
			auticationfailed = false;
			return true;
		}
		
		return false;
	}
	
	public LoginStatus getStatus() {
		return loginstatus;
	}
	
	/**
	 * handler is created together with this object, so showFailure runs on the thread that built
	 * it, which needs a Looper. A cancelled, interrupted login returns false but shows no alert.
	 */
	public void run() {
		
		loginstatus = LoginStatus.RUNNING;
		boolean value = doInBackground();
		loginstatus = LoginStatus.FINISHED;
		
		// for interruption
		if(!isInterrupted() && !value)
			handler.post(showFailure);
	}
		
	protected Boolean doInBackground() {
		
		// process completed or not
		boolean status = false;
		// Reset so the first reply is decoded both as ISO-8859-1 and as UTF-8.
		MyApplication.languagemode = Mode.None;
		
		try {
		    // An existing session is closed before connecting again.
		    if(app.authentication)
		    	app.disConnectServer(false);
    		if(!app.connectToServer(params[0])) {
    		    return false;
    		}
    		// If a cancel came during connecting, the new connection is dropped instead of going
    		// on to authenticate.
    		if(isInterrupted()) {
    			
    			app.disConnectServer(false);
    			
			    return false;
    		}
    		
			app.connecting = false;
			app.connected = true;
			
			// show authenticating status
			handler.post(showAuthenticating);
			// initial sending of user name
			app.authenticateUser();
			
			// cmd starts as the code expected for the first reply and becomes 0 once that reply
			// has set the encoding. -1 means nothing has been decoded yet.
			short cmd = command.CMD_LOGIN_FALIURE, iso_cmd = -1, utf_cmd = -1;
			String iso_cmd_data =null,  utf_cmd_data = null;
			while (flag) {
				
				try {
					
					// Blocks for the first byte; -1 means the stream closed, which fails the login
					// as below.
					int firstByte = app.socketOperator.in.read();
					if(firstByte == -1)
						throw new EOFException();
					
					byte []b = null;
					int available = app.socketOperator.in.available();
					// Every reply has data after its first byte. When none has arrived yet, the read
					// below blocks for it, so a reply split after that byte keeps it as the command.
					if (available == 0)
						available = 8192;
					if (available > 0) {
						
						b = new byte[available];
						int len = app.socketOperator.in.read(b);
						
						// Adds back the first byte: 5 bytes read gives an array of 6, with
						// firstByte at index 0.
						len=len+1;
						
						byte[] bytes = new byte[len];
						
						bytes[0]=(byte)firstByte;
						
						System.arraycopy(b, 0, bytes, 1, len-1);
						
						// In ISO mode the command is the first byte as an unsigned value and the
						// rest is text. In UTF mode the whole reply is decoded and its first
						// character is the command. Before a mode is set, both are computed. A
						// reply starting 0xC3 0xA9 gives iso_cmd 195 and utf_cmd 233; any first
						// byte below 0x80 gives equal codes.
						if(MyApplication.languagemode == Mode.None || MyApplication.languagemode == Mode.ISO) {
							byte tempBytes[] = new byte[bytes.length-1];
							System.arraycopy(bytes, 1, tempBytes, 0, bytes.length-1);
							iso_cmd = (short)(bytes[0] & 0xff);
							iso_cmd_data = new String(tempBytes, "ISO-8859-1");
						}
						
						if(MyApplication.languagemode == Mode.None || MyApplication.languagemode == Mode.UTF) {
							utf_cmd_data = new String(bytes,"UTF-8");
							utf_cmd = (short)utf_cmd_data.charAt(0);
						}
						
						// Once the encoding is fixed, the next reply settles the login, and the
						// loop ends whatever process returns.
						if(cmd == 0) {
							if(MyApplication.languagemode == Mode.ISO) {
								status = process(iso_cmd, iso_cmd_data);
								break;
							} else {
								status = process(utf_cmd, utf_cmd_data);
								break;
							}
						} else if (cmd == iso_cmd) {
							// This branch is tested before the UTF one, so when both codes match,
							// as with any first byte below 0x80, ISO-8859-1 is chosen.
							cmd = 0;
							MyApplication.Language = "ISO-8859-1";
							MyApplication.languagemode = Mode.ISO;
							// An "E" anywhere in the reply text selects encrypted authentication;
							// continue then reads the reply to the credentials.
							if(iso_cmd_data.contains("E")) {
								app.encryptedAuthencitcation(params[1], params[2]);
								continue;
							}
							app.authenticateUser(params[1], params[2]);
							continue;
						} else if (cmd == utf_cmd) {
							cmd = 0;
							MyApplication.Language = "UTF-8";
							MyApplication.languagemode = Mode.UTF;
							if(utf_cmd_data.contains("E")) {
								app.encryptedAuthencitcation(params[1], params[2]);
								continue;
							}
							app.authenticateUser(params[1], params[2]);
							continue;
						} else {
							// A first reply matching neither code ends the loop; process gets the
							// unchanged starting code and no text.
							status = process(cmd, null);
							break;
						}
					}
				}
				catch(SocketTimeoutException e) {
					// No reply yet: read again until one comes or the user cancels.
				}
				catch(Exception e) {
					// A reset or closed socket, or a reply that cannot be read, ends the login as
					// failed, so it is reported and can be started again. After a cancel it only
					// ends the loop.
					if(flag) {
						app.errorMsg = e.getMessage();
						app.authenticating = false;
						app.disConnectServer(false);
					}
					break;
				}
			}
		}
		
		catch(Exception e) {
			
			// A failure outside the read loop, such as a missing params[0], ends as a failed login
			// without setting errorMsg.
			return false;
			
		}
		
		return status;
	}

	/**
	 * Posted once the connection is up; without a dialog it has no visible effect.
	 */
	private Runnable showAuthenticating = (new Runnable() {

		public void run() {
			
			try {
				
				progressDialog.setMessage("Authenticating . . .");
			}
		
			catch(Exception e) {
			}
		}
	
	});
	
	// Handler For Creating Message Queue For Processing Post UI
	private Handler handler = (new Handler() {
		
	});
	
	private Runnable showFailure = (new Runnable() {

		public void run() {
			
			onPostExecute();
		}
	
	});
	
	/**
	 * Runs on the handler's thread. When progressDialog is null, dismiss throws and the alert is
	 * skipped as well.
	 */
	protected void onPostExecute() {
				
		try {
			
			progressDialog.dismiss();
			
			showAlert();
		}
		
		catch(Exception e) {
			
		}
	}
	
	/**
	 * Shows app.errorMsg and then clears it, so the same error is not shown twice. With no context
	 * the builder stays null, setMessage throws and nothing is shown.
	 */
	private void showAlert() {
		
		try {
			
			if(builder == null && context != null) {

				builder = new AlertDialog.Builder(context);
				builder.setPositiveButton("Ok", onClickListener);
				builder.setOnCancelListener(onCancelListener);
				builder.setTitle("Info");
				dialog = builder.create();
			}
			
			dialog.setMessage(app.errorMsg);
            dialog.show();
			
			app.errorMsg = null;
		}

		catch(Exception e) {
			
		}
	}
	
	/**
	 * Returns true only for code 15. Code 161 is handled as rejected credentials, and any other
	 * code returns false with no change.
	 */
	private boolean process(int cmd, String value) {
		
		boolean status = false;
			switch(cmd) {
				
				case  15:
						
					app.showNotification("Online");
						
					app.authenticating = false;
					app.authentication = true;
					
					app.logOff = false;

					// Sent before the user fields are parsed, so listeners get it even if the
					// parsing below throws.
					app.sendBroadcast(authenticationIntent);
					
					// Fields are separated by '^'. Fields 0 to 9 are read without a guard, so a
					// shorter reply throws out of process to the read loop's catch.
					String []userInfo = value.split("\\^");
					
					app.link_user_Id = userInfo[0].trim();
					
					app.localServer = userInfo[1].trim().equalsIgnoreCase("1")?true:false;
					
					app.ico_val1 = Short.parseShort(userInfo[2].trim());
					app.ico_val2 = Short.parseShort(userInfo[3].trim());
					app.companyName = userInfo[4].trim();
					
					// A non-empty field 5 turns encryption on with the key in field 6 and resets
					// startCrypt.
					if(!userInfo[5].equalsIgnoreCase("")) {
						app.encrypt = true;
						app.startCrypt = false;
						app.encryptKey = userInfo[6].trim();
					} else {
						app.encrypt = false;
					}
					dbAdapter.displayName = userInfo[7].trim();
					dbAdapter.groupName = userInfo[8].trim();
                    
                    if(!userInfo[9].equalsIgnoreCase("")) {
                    	dbAdapter.gender = userInfo[9];
                    } else {
                    	dbAdapter.gender = "M";
                    }
                    
					// Mail and phone in fields 16 and 17 are optional; a missing one is skipped.
					try {
						dbAdapter.mail = userInfo[16].trim();
						dbAdapter.phoneNo = userInfo[17].trim();
                    } catch (Exception e) {}
						try{
							app.sendBroadcast(loginIntent);
						} catch (Exception e) {}
					try {
						// The filters are cleared first, so a failure below leaves them null
						// rather than holding values from an earlier login.
						dbAdapter.filterType=null;
						dbAdapter.filterGroups=null;
						
						dbAdapter.filterType = userInfo[14].trim();
						String seperator  =",";
						String quote  ="'";
						String []values  = userInfo[15].trim().split(seperator);
						String groupnames ="";
						for(String name  : values) {
							groupnames = groupnames + (quote + name.toLowerCase() + quote + seperator);
						}
						
						// Drops the trailing comma: field 15 "Sales,HR" becomes "'sales','hr'".
						dbAdapter.filterGroups=groupnames.substring(0,groupnames.length() -1);
						
						dbAdapter.filterGroup();
					} catch (Exception e) {}
					
					app.startservice();
					
					status = true;
				
					break;
					
				// status stays false, so run posts showFailure, which shows this errorMsg.
				case 161: 
						
					app.authenticating = false;
					app.authentication = false;

					this.auticationfailed=true;
					app.errorMsg = "Authentication Failed";
					
					app.sendBroadcast(loginIntent);

					app.socketOperator.disConnectFromServer();
					break;
					
				default: 
					
			}
		
		return status;
	}
	
	
}
