/*
 * Holds the SQLite column names for the settings, users and messages tables as final fields, so
 * DataBaseAdapter builds all its SQL from the same strings through one Column object. The ID
 * column name is shared by every table.
 */
package database;

/**
 * The fields are per-instance, not static, so code reaches them through an object, such as the
 * adapter's public column field.
 */
public class Column 
{
	
	//ID column name
	public final String ID="_id";
	
	
	//Settings table column
	public final String SETTINGS_ADDRESS="address";
	/**
	 * clearAutentication overwrites this column with an empty string, and readSettings reads it
	 * back into passWord.
	 */
	public final String SETTINGS_USERNAME="username";
	public final String SETTINGS_PASSWORD="password";
	public final String SETTINGS_SHOWOFFLINE_USERS="showOfflineUsers";
	public final String SETTINGS_PERSONALMESSAGE="personalmessage";
	public final String SETTINGS_VIBRATE="vibrate";
	
	
	//Users table column
	public final String USER_HOSTNAME="hostName";
	public final String USER_IPADDRESS="ipAddress";
	public final String USER_USERNAME="userName";
	public final String USER_DISPLAYNAME="displayName";
	public final String USER_GROUPNAME="groupName";
	public final String USER_STATUSMSG="statusMsg";
	public final String USER_GENDER="gender";
	public final String USER_VERSION="version";
	public final String USER_PERSONALMSG="personalMsg";
	public final String USER_LINKANDUSERID="linkanduserId";
	/**
	 * Same text as MESSAGE_TIME, but the two sit in different tables, so the names do not clash.
	 */
	public final String USER_TIME="time";
	public final String USER_SERVER="server";
	public final String USER_MAIL="mail";
	public final String USER_PHONENO="phoneNo";
	public final String USER_ADMIN="admin";
	public final String USER_ONLINE="online";
	public final String USER_PORTNO="portNO";
	
	
	//Message table column
	public final String MESSAGE_MSG="message";
	public final String MESSAGE_TITLE="title";
	public final String MESSAGE_TIME="time";
	public final String MESSAGE_IS_UNREAD="isUnread";
	public final String MESSAGE_IS_LEFT="isLeft";
	public final String MESSAGE_IS_YOU="isYou";
	public final String MESSAGE_KEY="key";
	public final String MESSAGE_OFFLINE_FROM="offlinefrom";
	public final String MESSAGE_OFFLINE_TO="offlineto";
	public final String MESSAGE_ANNOUNCEMENT="announcement";
	public final String MESSAGE_IS_BUZZ="isBuzz";
	public final String MESSAGE_TYPE="type";
	/**
	 * Holds a FileStatus value; cancelFileTranfer matches on it to mark unfinished transfers as
	 * failed.
	 */
	public final String MESSAGE_FILE_STATUS="status";
	/**
	 * Used by updateFileStatus and deleteFileMessage to find the message row of one file.
	 */
	public final String MESSAGE_FILE_KEY="filekey";
	public final String MESSAGE_FILE_SIZE="filesize";
	
}
