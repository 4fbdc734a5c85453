/*
 * Serves as the process-wide hub that every screen and service shares for one chat client session.
 * onCreate builds the shared intents, preference store, database adapter, emoticon table and user
 * map, and starts a background lookup of the device's IP address. Login messages are assembled
 * from database profile fields and sent through the socket operator, optionally with AES-encrypted
 * credentials whose key moves from the built-in password to the session password after the first
 * decryption. A connectivity receiver, registered while the service runs, tears the session down
 * when the network drops and logs in again or asks the open UI to reconnect when it returns.
 * Public flags and maps hold connection, authentication and chat state that other components read
 * and write directly.
 */
package privalia.outlookmessenger;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import chatMessage.ChatUser;

import communication.SocketOperator;

import database.Column;
import database.DataBaseAdapter;

import fileoperations.FileInfo;
import fileoperations.FileStatus;

import general.Info;
import general.NotificationHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import service.Command;
import service.Mode;
import service.NetWorkState;
import service.OmChatService;

import users.UserInfo;

public class MyApplication extends Application 
{

	private DataBaseAdapter dbAdapter = null;
	private Vibrator vibrator = null;
	public NotificationManager nmgr = null;
	private MimeTypeMap mimeTypeMap = null;

	public short socket_index = 0;
	public String path_receviedFile = null;
	public SharedPreferences sharedPref = null;
	public boolean logOff = true;
	public boolean exit = false;
	public boolean applicationOpen = false;
	public boolean signInFromAnotherLocation = false;
	public boolean serverStopped = false;
	public boolean authenticating = false;
	public boolean cancelAutenticating = false;
	/**
	 * Starts UNKNOWN; only a drop seen while authenticated sets NOT_CONNECTED, and only from that
	 * state does a later connectivity broadcast trigger a reconnect.
	 */
	public NetWorkState netWorkState = NetWorkState.UNKNOWN;
	public boolean isTablet = false;
	public boolean istouching = false;

	public Intent userlistIntent = null;
	public Intent chatWindowListIntent = null;
	public Intent intent = null;
	public Intent serviceIntent = null;
	private Intent intent_filechooser = null;

	private IntentFilter networkFilter = null;

	/**
	 * Guards registerReceiver/unregisterReceiver so the receiver is never registered twice or
	 * unregistered when absent.
	 */
	private boolean isNetworkstateRegistered = false;

	public boolean connecting = false;
	public boolean connected = false;
	public LoginProcess loginprocess = null;
	public SocketOperator socketOperator = null;
	public boolean disconnected = false;
	public String errorMsg = null;
	private Command command = null;
	private Column column = null;
	private static Calendar calendar = null;
	/**
	 * Formats the login timestamp field as hours, minutes and AM/PM marker in English, independent
	 * of device locale.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm aa",Locale.ENGLISH);
	/**
	 * Active file transfers keyed by string; removeAllFileObject fails and clears them all on
	 * disconnect.
	 */
	public LinkedHashMap<String, FileInfo> files = null;
	/**
	 * Ordered emoticon table mapping a literal-match pattern to its drawable; insertion order
	 * follows the addPattern calls in onCreate.
	 */
	public LinkedHashMap<Pattern, Integer> emotions = null;
	
	/********* Encoding used to encrypt & decrypt the data **************/ 
	
	 public static String Language = "ISO-8859-1";

	 public static int FILE_NOTIFICATION_ID = Integer.MAX_VALUE;


	 /*******Encryption****************/

	 public static Mode languagemode;
	 public  final short SERVER_ID = 2;
	 public final short LSPRO_ID = 2;

	 /**
	  * Notification id for the ongoing login notification; reusing it makes each showNotification
	  * call replace the previous one.
	  */
	 public final short NOTIFICATION_ONGOING = 0;

	 public String ipAddress = "" , deviceName , hostName;
	 public boolean authentication =false;
	 public String link_user_Id ="";
	 public String companyName="";	
	 public boolean localServer;
	 public boolean encrypt = false;
	 /**
	  * Password used for key derivation once startCrypt has been cleared by the first decryptData
	  * call.
	  */
	 public String encryptKey = "omraga";
	 public String photoName = "";
	 /**
	  * True until the first decryptData call; while true, generateKey uses builtinKey regardless
	  * of its argument.
	  */
	 public boolean startCrypt = true;


	 public short ico_val1 = 0;
	 public short ico_val2 = 0;
	 /**
	  * Open chats keyed by user or group key; several methods lock on this map while iterating it.
	  */
	 public Map<String,ChatUser> chatUsersMap = null;
	 private String activeMember = null;  
	 private UserInfo userInfo = null;

	 /**
	  * Salt for the key derivation; the same array is used on every call, so a given password
	  * always derives the same key.
	  */
	 private final byte[] salt = new byte[16];
	 public String builtinKey ="raga";
	 /**
	  * Its ASCII bytes become the fixed IV for both encryption and decryption, so both ends must
	  * agree on it.
	  */
	 private String ivVal = "68856656e7736437";

	 @Override
	 public void onCreate() 
	 {
		 super.onCreate();
		 
		 calendar = Calendar.getInstance();
		 
		 // The notification channel must exist before showNotification builds a notification for
		 // it.
		 NotificationHelper.initializeChannel(getBaseContext());
		 
		 isTablet = getResources().getBoolean(R.bool.isTablet);
		 emotions = new LinkedHashMap<Pattern, Integer>();
		 files = new LinkedHashMap<String, FileInfo>();
		 vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		 command = new Command();
		 column = new Column();
		 mimeTypeMap = MimeTypeMap.getSingleton();
		 // Private preference file holding the running counter behind getFileId.
		 sharedPref = getSharedPreferences("OM_FILE_ID", MODE_PRIVATE);		 
		 // Reusable picker intent: any MIME type, limited to content that can be opened as a
		 // stream.
		 intent_filechooser = new Intent(Intent.ACTION_GET_CONTENT);
		 intent_filechooser.setType("*/*");
		 intent_filechooser.addCategory(Intent.CATEGORY_OPENABLE);
		 userlistIntent = new Intent("Userlist");
		 chatWindowListIntent = new Intent("ChatWindowList");
		 intent = new Intent();
		 serviceIntent = new Intent(MyApplication.this, OmChatService.class);
		 // Connectivity-change filter, used only when startservice registers networkStateReceiver.
		 networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		 // Runs the address lookup off the main thread; ipAddress stays empty and hostName null
		 // until it finishes, so a login sent earlier carries those values.
		 thread.start();
		 deviceName = Build.MODEL;
		 // Received files go to the public Downloads folder only when storage is mounted writable;
		 // otherwise path_receviedFile stays null.
		 if(isExternalStoragePresent())
		 {
			 createFolder();
		 }
		 chatUsersMap = new LinkedHashMap<String, ChatUser> ();
		 nmgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 // The adapter is opened once here and kept open for the life of the process.
		 dbAdapter = new DataBaseAdapter(this);
		 dbAdapter.open();
		 
		 // Each emoticon text is registered literally; the order here is the order the emotions
		 // map is iterated in.
		 addPattern(":)", R.drawable.icon_emotion_smile);
		 
		 addPattern("(VH)", R.drawable.icon_emotion_veryhappy);
		 
		 addPattern("(BT)", R.drawable.icon_emotion_baring_teeth);
		 
		 addPattern("(WK)", R.drawable.icon_emotion_winking);
		 
		 addPattern("(SH)", R.drawable.icon_emotion_shocked);
		 
		 addPattern("-t)", R.drawable.icon_emotion_omg);
		 
		 addPattern(":p", R.drawable.icon_emotion_tonque_out);
		 
		 addPattern(":w)", R.drawable.icon_emotion_nerd);
		 
		 addPattern("(AN)", R.drawable.icon_emotion_angry);
		 
		 addPattern("(AH)", R.drawable.icon_emotion_ashamed);
		 
		 addPattern(":^)", R.drawable.icon_emotion_i_dont_know);
		 
		 addPattern(":-s", R.drawable.icon_emotion_confused);
		 
		 addPattern(":')", R.drawable.icon_emotion_crying);
		 
		 addPattern(":(", R.drawable.icon_emotion_sad);
		 
		 addPattern(":-#", R.drawable.icon_emotion_dont_tell_anyone);
		 
		 addPattern("(B)", R.drawable.icon_emotion_bye);
		 
		 addPattern("*-)", R.drawable.icon_emotion_thinking);
		 
		 addPattern(":s)", R.drawable.icon_emotion_sorry);
		 
		 addPattern("|-)", R.drawable.icon_emotion_sleepy);
		 
		 addPattern("+o(", R.drawable.icon_emotion_sick);
		 
		 addPattern("(C)", R.drawable.icon_emotion_cool);
		 
		 addPattern("-c)", R.drawable.icon_emotion_angel);
		 
		 addPattern("(D)", R.drawable.icon_emotion_devil);
		 
		 addPattern(":o)", R.drawable.icon_emotion_party);
		 
		 addPattern(";w)", R.drawable.icon_emotion_whistle);
		 
		 addPattern("(BRB)", R.drawable.icon_emotion_brb);
		 
		 addPattern(":-*", R.drawable.icon_emotion_secret);
		 
		 addPattern("-h)", R.drawable.icon_emotion_headache);
		 
		 addPattern("(GF)", R.drawable.icon_emotion_gift);
		 
		 addPattern("(^)", R.drawable.icon_emotion_birthday_cake);
		 
		 addPattern("(L)", R.drawable.icon_emotion_heart);
		 
		 addPattern("(U)", R.drawable.icon_emotion_heart_break);
		 
		 addPattern("(*)", R.drawable.icon_emotion_star);
		 
		 addPattern("(O)", R.drawable.icon_emotion_clock);
		 
		 addPattern("(CF)", R.drawable.icon_emotion_cup);
		 
		 addPattern("(PL)", R.drawable.icon_emotion_food);
		 
		 addPattern("($)", R.drawable.icon_emotion_money_coin);
		 
		 addPattern("(H5)", R.drawable.icon_emotion_clapping_hands);
		 
		 addPattern("(YN)", R.drawable.icon_emotion_fingerscrossed);
		 
		 addPattern("(SN)", R.drawable.icon_emotion_snail);
		 
		 addPattern("(F)", R.drawable.icon_emotion_rose);
		 
		 addPattern("(W)", R.drawable.icon_emotion_wilted_rose);
		 
		 addPattern("(SO)", R.drawable.icon_emotion_sport_soccer);
		 
		 addPattern("-i)", R.drawable.icon_emotion_light_bulb);
		 
		 addPattern("(BR)", R.drawable.icon_emotion_beer);
		 
		 addPattern("(P)", R.drawable.icon_emotion_phone);
		 
		 addPattern("(Y)", R.drawable.icon_emotion_thumb_up);
		 
		 addPattern("(N)", R.drawable.icon_emotion_thumb_down);	
	 }
	 /**
	  * Plain thread that runs the lookup Runnable directly, so the result is written from a
	  * background thread.
	  */
	 private Thread thread = new Thread() 
	 {
		 public void run() 
		 {
			 ipAddressLookup.run();
		 }
	 };

	 private Handler handler = new Handler();
	 private Runnable ipAddressLookup = new Runnable() 
	 {
	        @Override
	        public void run() 
	        {
	        	// Also sets hostName as a side effect of getLocalIpAddress.
	        	ipAddress = getLocalIpAddress(); 
	        }
	    };

	    @Override
	    public void onTerminate() 
	    {
	    	super.onTerminate();
	    	// Reopens the adapter, then clears stored users and marks pending file transfers as
	    	// cancelled before closing it.
	    	dbAdapter.open();
	    	try 
	    	{
	    		dbAdapter.deleteAllUser();
	    		dbAdapter.cancelFileTranfer();
	    		
			} 
	    	catch (Exception e) 
	    	{
	    		Log.v("Exception onTerminate()", "OnTerminate() Message : "+e.getMessage());
	    		Log.v("Exception onTerminate()", "OnTerminate() LMessage:"+e.getLocalizedMessage());
				e.printStackTrace();
			}
	    	dbAdapter.close();
	    }
	    /*************************************************************************/
	    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() 
	    {
	    	@Override
	    	public void onReceive(Context context, Intent intent) 
	    	{
	    		// EXTRA_NO_CONNECTIVITY is true only when the broadcast reports that no network is
	    		// available at all.
	    		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

	    		if(noConnectivity)
	    		{
	    			// A drop is ignored unless the user is logged in, so netWorkState stays as it
	    			// was and networkFound will not start a login.
	    			if(authentication)
	    			{
	    				networkDisconnected();
	    			}    			
	    		}
	    		else
	    		{
	    			networkFound();
	    		}
	    	}
	    };    
	    private void networkDisconnected()
	    {
	    	// Recording NOT_CONNECTED is what later lets networkFound act; the true argument keeps
	    	// this receiver registered so it can see the network come back.
	    	netWorkState = NetWorkState.NOT_CONNECTED;
	    	signInFromAnotherLocation = false;
	    	serverStopped = false;
	    	disConnectServer(true);    	
	    }
	    private void networkFound()
	    {
	    	// Connectivity broadcasts fire for many changes; only the first one after a recorded
	    	// drop starts a reconnect.
	    	if(netWorkState == NetWorkState.NOT_CONNECTED)
	    	{
	    		netWorkState = NetWorkState.CONNECTED;
	    		// With the UI open the activity is told to reconnect itself; otherwise a
	    		// background login reuses the server address and credentials stored in the
	    		// database.
	    		if(applicationOpen)
	    		{
	    			intent.setAction("Reconnect");
	    			sendBroadcast(intent);    		
	    		}
	    		else
	    		{
	    			String args[] = new String[3];
	    			args[0] = dbAdapter.serverAddress;
	    			args[1] = dbAdapter.userName;
	    			args[2]= dbAdapter.passWord;
	    			loginprocess = null;
	    			// The args order is server address, user name, password.
	    			loginprocess = new LoginProcess(MyApplication.this,true,null,null);
	    			loginprocess.execute(args);	    		
	    		}    		
	    	}
	    }
	    public static boolean isMinuteSame(long millis1, long millis2)
	    {
	    	Log.v("millis 1", " "+millis1);
	    	Log.v("millis 2", " "+millis2);
	    	
	    	// Zero is treated as an unset time, so any comparison involving it is false.
	    	if(millis1 == 0 || millis2 == 0) return false;
	    	
	    	// Integer division yields whole minutes since the epoch: 120000 and 179999 both give 2
	    	// and match, while 180000 gives 3.
	    	return millis1 / 60000 == millis2 / 60000;
	    }

	    private boolean isExternalStoragePresent()
	    {
	    	String state = Environment.getExternalStorageState();
	    	boolean mExternalStorageAvailable = false;
	    	boolean mExternalStorageWriteable = false;
	    	if (Environment.MEDIA_MOUNTED.equals(state)) 
	    	{
	    		// We can read and write the media
	    		mExternalStorageAvailable = mExternalStorageWriteable = true;
	    	}
	    	else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	    	{
	    		// We can only read the media
	    		mExternalStorageAvailable = true;
	    		mExternalStorageWriteable = false;
	    	}
	    	else 
	    	{
	    		// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	    		mExternalStorageAvailable = mExternalStorageWriteable = false;
	    	}

	    	// Only MEDIA_MOUNTED yields true; a read-only mount counts as absent because files
	    	// cannot be saved there.
	    	return (mExternalStorageAvailable && mExternalStorageWriteable) ? true : false;
	    }
	    private void createFolder()
	    {
			// The public Downloads directory; mkdir's result is not checked, so the path is
			// recorded even if creation failed.
			File file = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);	    		  		
	    	if(!file.exists()) 
	    	{
				file.mkdir();                                                    
			}	
	    	path_receviedFile = file.getAbsolutePath();
	    }
	    
	    
	    
	
	    public String getMimeTypeFromFileExtension(Uri uri)
	    {
	    	return mimeTypeMap.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())) ? mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())) : "*/*";	
	    }
	    
	    /*******Data saved in database**********************************/
	    
	    
	    
	    public final DataBaseAdapter getDataBaseAdapter()
	    {
	    	return dbAdapter;
	    }
	    
	    
	    
	    public boolean connectToServer(String server) 
	    {
	    	// socketOperator must be assigned before this call; the disconnected flag is cleared
	    	// only when the connection succeeds.
	    	boolean value  = socketOperator.connectToServer(server);
	    	if(value)
	    	{	    	
	    		disconnected = false;
	    	}

	    	return value;

	    }
	    
	    
	    /******** authenticateUser **********************/
	    
	    
	    public void authenticateUser(String uName, String pword)
	    {
	    	// One message: the command code as a single leading char, then fields separated by
	    	// "<D<": host, "K"+IP, device, display name, group, status, gender, local time, client
	    	// version, "F", an empty field, personal message, user name and password.
	    	String login = (char) command.CMD_SLOGIN + hostName + "<D<" + "K" + ipAddress + 
	    	"<D<" + deviceName + "<D<" + dbAdapter.displayName + "<D<"
	    	+ dbAdapter.groupName + "<D<" +	dbAdapter.statusMsg + "<D<" + 
	    	dbAdapter.gender + "<D<" + 
	    	format.format(System.currentTimeMillis()) + "<D<" +
	    	"6.0.53" + "<D<" + "F" + "<D<" + "<D<" + dbAdapter.personalMsg + "<D<" +
	    	uName + "<D<" + pword;
	    	socketOperator.send(login);

	    	// Marks that a login reply is awaited.
	    	authenticating = true;
	    }
	    
	    /**********Encrpted Login Information ************/
	    
    public void encryptedAuthencitcation(String uName,String pword)
	{
		String username="";
		String password="";
		try
		{
			// ISO-8859-1 maps each byte 0 to 255 to one char, so the cipher bytes survive the
			// round trip into the message string; any failure leaves both fields empty.
			byte[] usersname = encryptData (uName.getBytes(MyApplication.Language),true);
			byte[] passw = encryptData(pword.getBytes(MyApplication.Language),true);
			username = new String(usersname,MyApplication.Language);
			password = new String(passw,MyApplication.Language);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Same layout as the plain login, but with the encrypted login command and the encrypted
		// user name and password.
		String login = (char) command.CMD_ENCRYPTED_LOGIN + hostName + "<D<" + "K" + ipAddress + 
		"<D<" + deviceName + "<D<" + dbAdapter.displayName + "<D<"
		+ dbAdapter.groupName + "<D<" +	dbAdapter.statusMsg + "<D<" + 
		dbAdapter.gender + "<D<" + 
		format.format(System.currentTimeMillis()) + "<D<" +
		"6.0.53" + "<D<" + "F" + "<D<" + "<D<" + dbAdapter.personalMsg + "<D<" +
		username + "<D<" + password;
		socketOperator.send(login);

		authenticating = true;
	}
	    
	    public void authenticateUser()
	    {
	    	// Same profile fields as a login but without credentials, and authenticating is not
	    	// set.
	    	String login = (char) command.CMD_SLOGIN + hostName + "<D<" + "K" + ipAddress +
	    	"<D<" + deviceName + "<D<" + dbAdapter.displayName + "<D<"
	    	+ dbAdapter.groupName + "<D<" +	dbAdapter.statusMsg + "<D<" + 
	    	dbAdapter.gender + "<D<" + 
	    	format.format(System.currentTimeMillis()) + "<D<" +
	    	"6.0.53" + "<D<" + "F" + "<D<" + "<D<" + dbAdapter.personalMsg;
	    	socketOperator.send(login);
	    }
	    /**
	     * Synchronized so a network-drop teardown and a user-initiated one run one at a time.
	     * Passing true keeps the connectivity receiver registered for the reconnect path.
	     */
	    public synchronized void disConnectServer(boolean network)
	    {
	    	// Closes every transfer socket and marks unfinished transfers failed before the
	    	// session state is reset.
	    	removeAllFileObject();
	    	
	    	nmgr.cancelAll();
	    	disconnected = true;
	    	authentication = false;
	    	logOff = true;
	    	
	    	if(!network)
	    	{
	    		unregisterreceiver();
	    	}
	    	try
	    	{
	    		// Stored messages are deleted only for announcement and group chats, and before
	    		// the map is cleared, since the keys are needed for the delete.
	    		synchronized (chatUsersMap)
	    		{
		    		Iterator<String> iterator = chatUsersMap.keySet().iterator();
		    	
			    	while(iterator.hasNext())
			    	{
			    		String key = iterator.next();
			    		ChatUser chatuser = chatUsersMap.get(key);
			    		if(chatuser.isAnnounceMent() || chatuser.isGroupChat())
			    		{
			    			dbAdapter.deleteMessageFrom(key);
			    		}
			    	}
		    		chatUsersMap.clear();
	    		}
	    		// Broadcasts run after the map is emptied so the user and chat-window lists redraw
	    		// as empty, then listeners learn the server is gone.
	    		sendBroadcast(userlistIntent);
	    		sendBroadcast(chatWindowListIntent);
	    		intent.setAction("Server ShutDown");
	    		sendBroadcast(intent);    		
	    	}
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
				Log.v("Disconnect Server Exception ", "yes");
			}
	    	try 
	    	{
	    		Log.v("all users deleted ", "" + dbAdapter.deleteAllUser());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	try 
	    	{
	    		// Socket errors here are ignored so the service is still stopped.
	    		socketOperator.disConnectFromServer();
			} 
	    	catch (Exception e) 
	    	{
			}
	    	stopservice();		//service stopped
	    }
	    
	    public void showNotification(CharSequence text)
	    {
	    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NotificationHelper.Notification_ChannelId);
	    	mBuilder.setTicker("Login Successful");
	    	mBuilder.setContentTitle("OMessenger");
	    	mBuilder.setContentText(text);
	    	mBuilder.setWhen(System.currentTimeMillis());
	    	mBuilder.setOngoing(true);
	    	mBuilder.setSmallIcon(R.drawable.icon_launcher);	    	 		
	    	Intent intent = new Intent(this, ActivityUserlist.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	// FLAG_CANCEL_CURRENT replaces any earlier pending intent; tapping returns to the user
	    	// list, clearing activities above it.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
	    	mBuilder.setContentIntent(pendingIntent);
	    	nmgr.notify(NOTIFICATION_ONGOING, mBuilder.build());
	    }
	    
	    
	    
	    /******* File Details ******/
	    
	    
	    
	    public  String[] getFileDetail(Uri fileuri)
	    {
	    	ContentResolver cr = getContentResolver();
	    	String[] value = new String[2];
	    	// Returns {display name, file path}; both stay null when the query finds no row, and
	    	// the URI's last segment and path are used when the query returns no cursor.
	    	String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME };
	    	Cursor cursor = cr.query(fileuri,projection, null, null, null);
	    	if(cursor != null)
	    	{
	    		// getColumnIndex returns -1 for a column the provider lacks.
	    		short pathCol = (short)cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	    		short tileCol = (short)cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
	    		if (cursor.moveToFirst())
	    		{
	    			value[0] = cursor.getString(tileCol);
	    			value[1] = cursor.getString(pathCol);	
	    		}
	    		cursor.close();
	    	}
	    	else
	    	{
	    		value[0] = fileuri.getLastPathSegment();
	    		value[1] = fileuri.getPath();
	    	}

	    	return value;
	    }    
	    public Intent getFileChooserIntent()
	    {
	    	return intent_filechooser;
	    }
	    public short getFileChooserIntentRequestCode()
	    {
	    	return 50;
	    }
	    public void startservice()
	    {
	    	// Starts the service, tells listeners to bind, then begins watching connectivity.
	    	startService(serviceIntent);
	    	intent.setAction("Service Bind");
	    	sendBroadcast(intent);
	        registerreceiver();
	    }
	    public void stopservice()
	    {
	    	// Leaves the connectivity receiver registered; only disConnectServer with false
	    	// removes it.
	    	stopService(serviceIntent);
	    	intent.setAction("Service UnBind");
	    	sendBroadcast(intent);
	    }
	    public void registerreceiver()
	    {
	    	if(!isNetworkstateRegistered)
	    	{
	    		try 
		    	{
	    			// The flag is set only after registration succeeds; failures are swallowed and
	    			// leave it false.
	    			registerReceiver(networkStateReceiver, networkFilter);
					isNetworkstateRegistered = true;
				} 
		    	catch (Exception e) 
		    	{
				}
	    	}
	    	
	    }
	    public void unregisterreceiver()
	    {
	    	if(isNetworkstateRegistered)
	    	{
	    		try 
		    	{
					unregisterReceiver(networkStateReceiver);
					isNetworkstateRegistered = false;
				} 
		    	catch (Exception e) 
		    	{

				}   	
	    	}
	    	 	
	    }

	    /*************get Local ip address********************************/
	    
	    private String getLocalIpAddress()
	    {
	    	try 
	    	{
	    		// Returns the first non-loopback address found, IPv4 or IPv6, in interface
	    		// enumeration order, or "" when none exists or enumeration fails.
	    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
	    		{
	    			NetworkInterface intf = en.nextElement();
	    			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	    			{
	    				InetAddress inetAddress = enumIpAddr.nextElement();
	    				if (!inetAddress.isLoopbackAddress()) 
	    				{ 
	    					// getHostName may perform a reverse lookup, another reason this runs
	    					// off the main thread.
	    					hostName = inetAddress.getHostName();
	    					return inetAddress.getHostAddress().toString(); 
	    				}
	    			}
	    		}	     
	    	}
	    	catch (SocketException ex)
	    	{
	    		Log.v("ip exce", ""+ ex.toString());

	    	}
	    	catch (Exception e) 
	    	{
	    		Log.v("Exception ", ""+ e.getMessage());
			}
	    	return "";
	    }

	    
public final String getActiveMember() 
{
		return activeMember;
}
public final void setActiveMember(String activeMember) 
{
		this.activeMember = activeMember;
}
public final void setUserInfo(UserInfo userinfo) 
{
	userInfo = userinfo;
}
public final UserInfo getUserInfo() 
{
	return userInfo;
}
public final String getStatus(String key)
{
	String value = "";
	try 
	{
		// Only the first character counts, case-insensitive; unknown letters give "", and a null
		// or empty key throws inside the try and also gives "".
		switch (key.charAt(0))
		{
		case 'B' :
		case 'b' :
			value = "Busy";
			break;
		case 'M' :
		case 'm' :
			value = "Meeting";
			break;
		case 'L' :
		case 'l' :
			value = "Lunch";
			break;
		case 'I' :
		case 'i' :
			value = "Idle";
			break;
		case 'S' :
		case 's' :
			value = "Stepped Out";
			break;
		}
	} 
	catch (Exception e) 
	{

	}

	return value;
}

public String getUnreadMsgUser()
{
	synchronized (chatUsersMap) 
	{
		// Returns the key of the first chat, in insertion order, with unread messages, or null
		// when none has any.
		for(Map.Entry<String, ChatUser> entry : chatUsersMap.entrySet())
		{
			ChatUser user = entry.getValue();
			if(user.unReadCount != 0)
			{
				return entry.getKey();
			}
		}
	}
		
	return null;
}

public int getNotificationIdFromGroupKey(String key)
{
	
	int value = 0;
	// Keys starting with "K" take the second "_" field minus its last two chars, e.g. "K1_12345ab"
	// gives 12345.
	if(key.startsWith("K"))
	{
		String userid[] = key.split("_");
		String data = userid[1].substring(0, userid[1].length()-2);
		Log.v("Value ", ""+data);
		value =Integer.parseInt(data); 
	}
	else
	{
		// Otherwise the key is "x_user_hh:mm:ssX..."; e.g. "G_7_10:30:15pm" gives hour 10+12=22,
		// so 7+22+30+15 = 74.
		String userid[] = key.split("_");
		int user = Integer.parseInt(userid[1]);
		String time[] = userid[2].split(":");
		short hour = Short.parseShort(time[0]);
		short minute = Short.parseShort(time[1]);
		short second = Short.parseShort(time[2].substring(0, 2));
		if((""+time[2].charAt(2)).equalsIgnoreCase("p"))
		{
			hour +=12; 
		}
		value = user + hour + minute + second;
	}
		
	return value;
}
public int getNotiificationIdFromAnnounceMent(String key)
{
	String announceMulKeys[] = key.split("_");
	// Counts down from Short.MAX_VALUE, e.g. "A_5" gives 32767-5 = 32762.
	return Short.MAX_VALUE - Integer.parseInt(announceMulKeys[1]);
}
public synchronized int getNotificationIdFromSingleChatKey(String key)
{
	String userid[] = key.split("_");
	// Parses the second "_" field, e.g. "S_42" gives 42; a key without it throws.
	return Integer.parseInt(userid[1]); 
}
private void addPattern(String emoticon ,int resource)
{
	// Pattern.quote makes characters such as ( ) * ^ $ | + match literally instead of acting as
	// regex syntax.
	emotions.put(Pattern.compile(Pattern.quote(emoticon)), resource);
}
public void vibrate()
{
	// Vibrates for half a second only when the stored buzz setting is on.
	if(dbAdapter.vibrateOnBuzz)
	{
		long milliseconds = 500;
		vibrator.vibrate(milliseconds);
	}	
}
public short getChatWindowCount()
{
	short value = 0;
	synchronized (chatUsersMap) 
	{
		for (ChatUser chatuser : chatUsersMap.values())
		{
			// Counts chats with at least one unread message, not the number of messages.
			if(chatuser.unReadCount != 0)
			{
				value++;
			}
		}
	}
	
	
	return value;
}
public void clearLastMessageInfo()
{
	// Resets unread counts and discards stored message details for every open chat.
	for (ChatUser chatuser : chatUsersMap.values())
	{
    	chatuser.unReadCount = 0;
    	chatuser.getMessageDetail().clear();	
	}
}
public void outofmemoryerror()
{
	Toast.makeText(this, "Out of Memory.", Toast.LENGTH_LONG).show();
}

private void freeMemory()
{
	// Only a request; the runtime may defer or ignore both calls.
	System.runFinalization();
	System.gc();
}
public void removeFileObjectFromCollection(String key)
{
	files.remove(key); 
	freeMemory();
}
public void removeAllFileObject()
{
	// Iterates a snapshot so the loop does not walk the live map while each transfer is closed and
	// updated; finished or already failed transfers keep their status.
	for (FileInfo fileInfo : new java.util.ArrayList<FileInfo>(files.values())) 
	{
		fileInfo.closesocket();
		if(fileInfo.filestatus == FileStatus.WAITING_RECEIVE 
				|| fileInfo.filestatus == FileStatus.WAITING_SEND
				|| fileInfo.filestatus == FileStatus.SENDING
				|| fileInfo.filestatus == FileStatus.RECEIVING)
		{
			fileInfo.updatestatus(FileStatus.FAILED);
		}
	}
	files.clear();
	freeMemory();
}
public int getFileId()
{
	// Persistent counter: stored 4 becomes 5, is committed synchronously, and 5 is returned; the
	// first call ever returns 1.
	int id = sharedPref.getInt("FileId", 0);
	id++;
	SharedPreferences.Editor prefEditor = sharedPref.edit();
	prefEditor.putInt("FileId", id);
	prefEditor.commit();
	return id++;	
}
public ChatUser newuser(String key)
{
	ChatUser chatuser = new ChatUser(Info.TYPE_CHAT_SINGLE);
	// Values are read by position, so the projection order must match the indexes used below;
	// online and admin are stored as 1 for true.
	Cursor cursor = dbAdapter.readUserFromKey(key,new String[]{"displayName","gender","online","server",
			"statusMsg","admin"});
	if (cursor.moveToFirst()) 
	{
		chatuser.info.displayName = cursor.getString(0);
		chatuser.info.gender = cursor.getString(1);
		chatuser.info.linkanduserId = key;
		chatuser.info.onLine = cursor.getShort(2) == 1 ? true : false;
		chatuser.info.userserver = cursor.getString(3);
		chatuser.info.statusMsg = cursor.getString(4);
		chatuser.info.admin = cursor.getShort(5) == 1 ? true : false;
		
	}
	cursor.close(); 
	// The user is added even if no row was found, with default fields, and replaces any existing
	// entry for the key.
	chatUsersMap.put(key, chatuser);
	return chatuser;
	
}

public byte[] encryptData(byte[] plainText,boolean useBuiltinKey)
{	
	// With useBuiltinKey false, the key depends on startCrypt; returns null if any step fails.
	SecretKeySpec skeySpec = generateKey(useBuiltinKey);
	byte[] temp = null;
	try 
	{
		byte ivbyte[] = ivVal.getBytes("ASCII");
		IvParameterSpec iv = new IvParameterSpec(ivbyte); 

		 // CBC with PKCS5 padding always pads to the next 16-byte block: 5 bytes encrypt to 16, 16
		 // bytes to 32.
		 Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec,iv);
		temp = cipher.doFinal(plainText);
	}
	catch (Exception e) 
	{
		System.err.println("Encrypt : " + e);
	}
	return temp;
}




public byte[] decryptData(byte[] data) 
{
	SecretKeySpec skeySpec = null;
	byte[] temp = null;

	try
	{
		// Always asks for the session key, so before the first decryption completes the built-in
		// key is still chosen through startCrypt.
		skeySpec = generateKey(false);
		byte ivbyte[] = ivVal.getBytes("ASCII");
		IvParameterSpec iv = new IvParameterSpec(ivbyte); 

		 Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		temp = cipher.doFinal(data);
	}
	catch (Exception e) 
	{
		e.printStackTrace();
	}

	// Cleared even when decryption fails, so every later non-builtin key derivation uses
	// encryptKey.
	if(startCrypt)
	{
		startCrypt = false;
	}

	return temp;
}
/* Derives the AES key: the built-in key until the first decryption or when requested, the session key afterwards */
private SecretKeySpec generateKey(boolean useBuiltinKey)
{

	try
	{
		// PBKDF2 with iteration count 3 over the ASCII password and the fixed salt.
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator();
		Security.addProvider(new BouncyCastleProvider());
		byte[] bytePassword;
		if(startCrypt || useBuiltinKey)
		{
			bytePassword = builtinKey.getBytes("ASCII");		
		}
		else
		{
			bytePassword = encryptKey.getBytes("ASCII");
		}

		gen.init(bytePassword, salt, 3);		
		// Derives a 128-bit key and a 128-bit IV; only the key is used, because the ciphers build
		// their IV from ivVal.
		ParametersWithIV params = (ParametersWithIV) gen.generateDerivedParameters(128, 128);			
		KeyParameter keyParam = (KeyParameter) params.getParameters();		

		return new SecretKeySpec(keyParam.getKey(), "AES/CBC/PKCS5Padding");
	}
	catch (Exception e) 
	{
		e.printStackTrace();
		Log.v("Generate Key Exception ", " "+e.getMessage());
	}

	return null;
}


}
