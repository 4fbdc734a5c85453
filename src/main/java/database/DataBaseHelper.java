/*
 * Creates and versions the app's SQLite database "OM" with four tables: settings, groups, users
 * and messages. The Android helper calls onCreate on first open, which runs the four CREATE
 * statements. When the stored version differs from DATABASE_VERSION, it calls onUpgrade, which
 * drops every table and rebuilds them through onCreate.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DataBaseHelper after that we are able to make our changes with a database
 */
public class DataBaseHelper extends SQLiteOpenHelper 
{
	private static final String DATABASE_NAME = "OM";
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open, which deletes
	 * all stored rows in the four tables.
	 */
	private static final short DATABASE_VERSION = 3;
	protected final String OM_SETTINGS = "Settings";
	protected final String USERS = "USERS";
    protected final String GROUPS = "GROUPS";
	protected final String MESSAGES = "MESSAGES";
	//sql query
	private final String SETTINGS_TABLE = " create table " + OM_SETTINGS + " (_id integer primary key autoincrement," + "address text," + "username text," + "password text," + "showOfflineUsers boolean," + "personalmessage text default ''," + "vibrate boolean default 1)";
	private final String GROUPS_TABLE = " create table " + GROUPS + " (_id integer primary key autoincrement," + "groupName text)";
	/**
	 * The admin and online flags are stored by SQLite as integers, and readers treat only the
	 * value 1 as true.
	 */
	private final String USERS_TABLE = " create table " + USERS + " (_id integer primary key autoincrement," + "hostName text," + "ipAddress text," + "userName text," + "displayName text," + "groupName text," + "statusMsg text," + "gender text," + "version text," + "personalMsg text," + "linkanduserId text," + "time text," + "server text," + "mail text default ''," + "phoneNo text default ''," + "admin boolean," + "online boolean,portNo integer)";
	private final String MESSAGES_TABLE = " create table " + MESSAGES + " (_id integer primary key autoincrement," + "message text," + "title text," + "time DateTime," + "isYou boolean," + "isUnread boolean," + "isLeft boolean," + "key text," + "offlinefrom boolean default false," + "offlineto boolean default false," + "announcement boolean default false," + "isBuzz boolean, " + "type integer default 0, " +"status integer, "+ "filekey text,"+ "filesize text)";

	public DataBaseHelper(Context context) 
	{ 
		// A null cursor factory makes the helper use the default SQLite cursor.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}//end constructor
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		//making table
		db.execSQL(SETTINGS_TABLE);
		db.execSQL(GROUPS_TABLE);
		db.execSQL(USERS_TABLE);
		db.execSQL(MESSAGES_TABLE);
	}//end on create
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// drop older table if existed..
		db.execSQL("DROP TABLE IF EXISTS " + OM_SETTINGS);
		db.execSQL("DROP TABLE IF EXISTS " + USERS);
		db.execSQL("DROP TABLE IF EXISTS " + GROUPS);
		db.execSQL("DROP TABLE IF EXISTS " + MESSAGES);
        // Create tables again
        onCreate(db);
	}//end on upgrade
}
