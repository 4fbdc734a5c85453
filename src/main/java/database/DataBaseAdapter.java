/*
 * Wraps one SQLite database obtained from DataBaseHelper and gives the app methods to read and
 * write its settings, groups, users and messages tables. open() must run before the queries, since
 * they all use the db field it sets; clearAutentication is the only method that calls open()
 * itself. readSettings copies the settings row into public fields and then calls filterGroup,
 * which turns showOfflineUser, filterType and filterGroups into the SQL that readGroup runs later.
 * The filter and readAllOnlineUser methods read the same filter fields. The settings setters and
 * insertGroup share one ContentValues field and clear it before each use.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fileoperations.FileStatus;

public class DataBaseAdapter
{
	/**
	 * Created in the constructor; every table name used in the queries comes from its fields.
	 */
	private DataBaseHelper dbHelper=null;
	/**
	 * Null until open() succeeds; every query goes through this handle.
	 */
	private SQLiteDatabase db=null;
	/**
	 * Reused by the settings setters and insertGroup; each clears it first so a value from an
	 * earlier call is not written again.
	 */
	private ContentValues contentValues=null;
	
	//Column name holder 
	public Column column=null;
	
	
	/**
	 * Keeps the last cursor readGroup returned; closing it is left to the caller.
	 */
	private Cursor cursor=null;
	
	//SQL Statement
	private String queryGroup=null,queryIsNewUser=null;
	
	//Class global variables
	public String displayName="",groupName="",statusMsg="",mail="",phoneNo="",personalMsg="";
	/**
	 * Filled from the settings row by readSettings or by the setters; any field not read there
	 * keeps these defaults.
	 */
	public String gender="M",userName="",passWord="",serverAddress="";
	public boolean showOfflineUser=false,vibrateOnBuzz=true;
	/**
	 * An empty filterType means no group filter, GG keeps only the listed groups, and any other
	 * value hides them. filterGroups goes into SQL IN lists as is, so it must hold comma-separated
	 * quoted names such as 'Team','Home'.
	 */
	public String filterType="",filterGroups="";

	/**
	 * Sets up the Column holder, the helper, a default group query and the shared ContentValues;
	 * db stays null until open().
	 */
	public DataBaseAdapter(Context context) 
	{
		column=new Column();
		//Creating Database 
		try
		{
			dbHelper=new DataBaseHelper(context);
			
		}
		catch (Exception e) 
		{
			// A failure here is only logged, and dbHelper keeps its null value.
			Log.v("Data base exception "," "+e.getMessage());
		}
			
		
		// Default group list: every group sorted by name. readSettings replaces it through
		// filterGroup with a query that applies the offline and group filters.
		queryGroup=new StringBuilder().append("select ")
									  .append(column.USER_GROUPNAME) //GroupName
									  .append(",_id from ")
									  .append(dbHelper.GROUPS) //GROUPS
									  .append(" order by ")
									  .append(column.USER_GROUPNAME) //GroupName
									  .toString();
		
		
		//Creating ContentValues
		contentValues=new ContentValues();
	}
	
	public void open()
	{
		// Opens only when there is no handle yet or the last one was closed, so repeated calls
		// reuse the open handle.
		if(db==null)
			openDataBase();
		
		else 
		if(!db.isOpen())
			openDataBase();
		
			
	}
	private void openDataBase()
	{
		//Open in Writable mode
		try 
		{
			// A failure is only logged, and db keeps its previous value.
			db=dbHelper.getWritableDatabase(); 		
		}
		catch (Exception e) 
		{
			Log.v("Data Base ex ",""+e.getMessage());
		}
		
	}
	public void close()
	{
		db.close();
	}
	
	
	public long insertSettings(ContentValues contentValues)
	{
	
		// Adds a settings row; isSettingsEmpty shows whether one exists yet.
		return db.insert(dbHelper.OM_SETTINGS, null, contentValues); //Settings
	}
	
	public long updateSettings(ContentValues contentValues)
	{
	
		// With no where clause every row gets the values, so the settings table is treated as
		// holding a single row; the result is the number of rows changed.
		return db.update(dbHelper.OM_SETTINGS, contentValues, null, null); //Settings
	}
	
	//Set show offline value
	public void setShowOfflineUser(boolean visible)
	{
		// Cleared first because the shared ContentValues may still hold a different setting from
		// an earlier call.
		contentValues.clear();
		
		showOfflineUser=visible;
		// ContentValues stores the Boolean as 1 or 0, and readSettings turns it back into a
		// boolean by comparing with 1.
		contentValues.put(column.SETTINGS_SHOWOFFLINE_USERS, visible); //showOfflineUsers
		
		updateSettings(contentValues);
	}
	
	//Set vibrate on buzz
	public void setVibrateOnBuzz(boolean vibrate)
	{
		contentValues.clear();
		
		vibrateOnBuzz=vibrate;
		// Stored as 1 or 0, like showOfflineUsers.
		contentValues.put(column.SETTINGS_VIBRATE, vibrate); //vibrate
		
		updateSettings(contentValues);
		
	}
		
	//Set personal message
	public void setPersonalMessage(String personalmessage)
	{
		contentValues.clear();
		
		// The field changes even when no settings row exists for the update to touch.
		personalMsg=personalmessage;
		contentValues.put(column.SETTINGS_PERSONALMESSAGE, personalmessage); //personalmessage
		
		
		updateSettings(contentValues);
	}
	
	
	//Checking the Settings Table is empty or not
	public boolean isSettingsEmpty()
	{
		boolean is_empty=false;
		
		// Loads the whole table just to count it; a single row, even with empty values, makes the
		// table non-empty.
		Cursor cursor=db.rawQuery("select * from "+dbHelper.OM_SETTINGS, null);
		if(cursor.getCount()==0)
			is_empty=true;
		
		cursor.close();
		
		return is_empty;
	}
	
	
	//Clear password for security
	public void clearAutentication()
	{
		passWord="";
		contentValues.clear();
		// An empty string is stored, not null, so the column still holds text after the clear.
		contentValues.put(column.SETTINGS_PASSWORD, passWord); //User password
		// Opens the database first in case it was closed, because this method may run while the
		// handle is closed.
		open();
		updateSettings(contentValues);
	}
	public void readSettings()
	{
		// Only the first row is read. If the table is empty, every field keeps its current value
		// and filterGroup is not called.
		Cursor cursor=db.query(dbHelper.OM_SETTINGS, null, null, null, null, null, null); //Settings
		
		// The two flags below count as true only when the stored number is exactly 1; 0 or any
		// other value reads as false.
		if(cursor.moveToFirst())
		{
			
			serverAddress=cursor.getString(cursor.getColumnIndex(column.SETTINGS_ADDRESS)); //Address
			
			userName=cursor.getString(cursor.getColumnIndex(column.SETTINGS_USERNAME)); //username
			
			passWord=cursor.getString(cursor.getColumnIndex(column.SETTINGS_PASSWORD)); //password
			
			//ShowOfflineUSers
			showOfflineUser=cursor.getShort(cursor.getColumnIndex(column.SETTINGS_SHOWOFFLINE_USERS))==1;
			
			//Vibrate
			vibrateOnBuzz=cursor.getShort(cursor.getColumnIndex(column.SETTINGS_VIBRATE))==1;
			
			//Personalmessage
			personalMsg=cursor.getString(cursor.getColumnIndex(column.SETTINGS_PERSONALMESSAGE));
		
			
			
			//Filtering group after reading group
			filterGroup();
		}
		
			// Closed on both paths, whether or not a row was found.
			cursor.close();
	}
	
	
	//Return true if group is already exists
	private boolean isGroupThere(String gName)
	{
		
		boolean isThere=false;
		short count=0;
		
		// The = comparison uses SQLite's default case-sensitive matching, so "Home" and "home"
		// count as different groups.
		Cursor cursor=db.rawQuery("select count("+column.USER_GROUPNAME+") from " //GroupName
									      		
									      	 +dbHelper.GROUPS+" where " //Groups
									      			
									      	 +column.USER_GROUPNAME //group name
								      			
								      	 + " = ?",new String[]{String.valueOf(gName)});
		
		if(cursor.moveToFirst())
		{
			count=cursor.getShort(0);
		}
		
		// Any count above zero, including one caused by duplicate rows, means the group exists.
		if(count!=0)
			isThere=true;
		
		cursor.close();
		
		return isThere;
		
	}
	
	
	public boolean isNewUser(String linkAndUserId)
	{
		boolean isNewUser=true;
		
		// Rebuilt on every call and stored in the field, though only this method reads it.
		queryIsNewUser="select count("+
						column.USER_LINKANDUSERID+")" //LinkanduserId
							
					+" from "+
						dbHelper.USERS+" where " //Table USERS
							
					+     column.USER_LINKANDUSERID+ " = ?"; //LinkanduserId
		
		Cursor cursor=db.rawQuery(queryIsNewUser, new String[]{String.valueOf(linkAndUserId)});
		
		if(cursor.moveToFirst())
		{
			// Zero matching rows means no user has this id yet; one or more matches marks the user
			// as known.
			if(cursor.getShort(0)==0)
			{
				isNewUser=true;		
			}
			else
				isNewUser=false;
		}
		
		
		cursor.close();
		
		return isNewUser;
	}
	
	
	/**
	 * Returns the groups that have at least one user whose display name starts with the
	 * constraint, sorted by group name. For the constraint "Jo" the pattern is "Jo%", which
	 * SQLite's LIKE matches without regard to ASCII case, so "john" counts.
	 */
	public Cursor filter(CharSequence constraint)
	{
		Cursor mCursor=null;
		
		// With no group filter, the offline group is not removed here, unlike in filterGroup.
		if(filterType.equalsIgnoreCase(""))
		{
			mCursor=db.rawQuery("select "
											
											  +column.USER_GROUPNAME //groupName
								
											+",_id"
								
									+" from "
									
										    +dbHelper.GROUPS
									
									+" where "
									
										   	+column.USER_GROUPNAME //groupName
									
										   	+" in "
										   	
									+ " (select DISTINCT "
									   	
											+column.USER_GROUPNAME //groupName
														
							  			  + " from "
							  	
							  					+dbHelper.USERS
							  				
							  				+" where "
									    							
							  					+column.USER_DISPLAYNAME //displayName
							  					+ " like ?)"
							  					
							  					+ " order by "+column.USER_GROUPNAME, //groupName
							  					new String[]{constraint+"%"});
			
		}
		else if(filterType.equalsIgnoreCase("GG"))
		{
			// filterGroups is pasted into the SQL; with 'A','B' the inner query keeps only users
			// in group A or B.
			String fGroups = "("+filterGroups+")";
			mCursor = db.rawQuery("select "
					
					+column.USER_GROUPNAME //groupName

				+",_id"

				+" from "
				
					+dbHelper.GROUPS
				+" where "
				
					+column.USER_GROUPNAME //groupName
				
				+" in " + 
				 	
						" (select DISTINCT "
										   	
					+column.USER_GROUPNAME //groupName
			+ " from "
			
				+dbHelper.USERS

			+" where "
			
				+ column.USER_DISPLAYNAME //displayName
				
			+ " like ?"
						+ " and "
			+column.USER_GROUPNAME //groupName
			+ " in " + fGroups + " )"
			
			+ " order by "+column.USER_GROUPNAME, //groupName
			new String[]{constraint+"%"});
		}
		else
		{
			// Any filterType other than empty or GG hides the listed groups instead of keeping
			// them.
			String fGroups = "("+filterGroups+")";
			mCursor = db.rawQuery("select "
					
					+column.USER_GROUPNAME //groupName

				+",_id"

				+" from "
				
					+dbHelper.GROUPS
				+" where "
				
					+column.USER_GROUPNAME //groupName
				
				+" in " + 
				 	
						" (select DISTINCT "
										   	
					+column.USER_GROUPNAME //groupName
			+ " from "
			
				+dbHelper.USERS

			+" where "
			
				+ column.USER_DISPLAYNAME //displayName
				
			+ " like ?"
						+ " and "
			+column.USER_GROUPNAME //groupName
			+ " not in " + fGroups + " )"
			
			+ " order by "+column.USER_GROUPNAME, //groupName
			new String[]{constraint+"%"});
		}
		
		return mCursor;
		
	}
	//Get member count of group
	public  short getUserCount(String groupName)
	{
			// Counts users whose group name matches exactly; a group with no users gives 0.
			short userCount=0;
			
			
			Cursor cursor=db.rawQuery("select count("+column.USER_DISPLAYNAME+") from " //DisplayName
									      		
									      	 +dbHelper.USERS+" where " //Users
									      			
									      	 +column.USER_GROUPNAME //group name
								      			
								      	 + " = ?",new String[]{String.valueOf(groupName)});
	
			if(cursor.moveToFirst())
			{
				userCount=cursor.getShort(0);
			}
			
			cursor.close();
			return userCount;
	}
	
	//getGroup
	public String getGroupFromUser(CharSequence linkAndUserId)
	{
		// Null when no user has this id; when several rows match, the first one the query returns
		// is used.
		String groupName=null;
		Cursor cursor=db.rawQuery("select "+ column.USER_GROUPNAME+" from " //GroupName
				   									
										+dbHelper.USERS+" where " //Table Name
										
										+column.USER_LINKANDUSERID //LinkanduserId
										+" = ?",new String[]{String.valueOf(linkAndUserId)});
		if(cursor.moveToFirst())
		{
			groupName=cursor.getString(0);
		}
		cursor.close();
		
		return groupName;
	}
	
	
	//Get Name For Link UserId
		public String getNameForUser(String linuserId)
		{
			// Null when no user row has this id.
			String name=null;
			
			String query="select "+column.USER_DISPLAYNAME //UserDisplayname
											+" from "+
										dbHelper.USERS //TableUsers
											+" where "
											
											+column.USER_LINKANDUSERID //UserLinkanduserid
			
											+" = ?";
													
			
			Cursor cursor=db.rawQuery(query,new String[]{String.valueOf(linuserId)});
			
			if(cursor.moveToFirst())
			{
				name=cursor.getString(0);
			}
			
			cursor.close();
			
			return name;
		}
	
	public String getMessage(long id)
	{
		String toreturn=null;
		// id is a long, so joining it into the where text adds only digits and perhaps a minus
		// sign; null comes back when no message has this _id.
		Cursor cursor=db.query(dbHelper.MESSAGES, 
								 
								 new String[]{column.MESSAGE_MSG},
								 
								 			
								 	column.ID+
								 		" = "+id, 
								 		null, 
								 		null, 
								 		null, 
								 		null);
		if(cursor.moveToFirst())
			toreturn=cursor.getString(0);
		
		cursor.close();
		
		return toreturn;
	}
	
	
	//Get LinkUserId From DisplayName
		public String getLinkUserIdFromDisplayName(String displayName)
		{
			String linkAndUserId=null;
			// Display names are matched exactly; if several users share one, the first row
			// returned gives the id.
			String query="select "+column.USER_LINKANDUSERID+ //LinkanduserId
											" from "+
										dbHelper.USERS //TABLE USERS
										+" where "
										
										+column.USER_DISPLAYNAME //Displayname
										+" = ?";
			
			Cursor cursor=db.rawQuery(query, new String[]{String.valueOf(displayName)});
			
			if(cursor.moveToFirst())
			{
				linkAndUserId=cursor.getString(0);
			}
			
			cursor.close();
			
			return linkAndUserId;
		}
	
	
	
	/////////////////////////          GROUP      ////////////////////////////
	
	
	//Insert group if it is not already there
	private long insertGroup(String groupName)
	{
		long value=0;
		// The insert is skipped when the name exists, so each group name is stored once, and 0 is
		// returned instead of a row id.
		if(!isGroupThere(groupName))
		{
			contentValues.clear();
			contentValues.put(column.USER_GROUPNAME, groupName); //GroupName
			
			value=db.insert(dbHelper.GROUPS, null, contentValues); //GROUPS
		}
		return value;
	}
	
	
	public void deleteGroup(String groupName)
	{
		//Deleting Group only when it has no users
		short count=0;
		
		// Counts the users still in this group; the group row is deleted only when the count is 0.
		Cursor cursor=db.rawQuery("select count("+column.USER_DISPLAYNAME+")" //DisplayName
												+" from "+
												dbHelper.USERS+" where " //Users
										
												+column.USER_GROUPNAME //GroupName
												+ " = ?",new String[]{String.valueOf(groupName)});
		
		if(cursor.moveToFirst())
		{	
			count=cursor.getShort(0);
		}
		
		cursor.close();
		
		
		if(count==0)
		{
			String where=column.USER_GROUPNAME+" = ?";
			db.delete(dbHelper.GROUPS, where, new String[]{String.valueOf(groupName)});
		
		}
		
	}
	
	
	///////////////////////////USERS/////////////////////////////////////////////
	
	//Get group name of user
	public String getGroupNameFromUser(String linkuserId)
	{
		String groupName=null;
		// Same lookup as getGroupFromUser, built with query() instead of raw SQL.
		Cursor cursor=db.query(dbHelper.USERS, 
								 
								new String[] { column.USER_GROUPNAME}, //USER_GROUPNAME
								
																				
								column.USER_LINKANDUSERID + " = ?", //USER_LINKANDUSERID
											
								new String[]{String.valueOf(linkuserId)}, null, null,null);
		
		if(cursor.moveToFirst())
		groupName=cursor.getString(0);
		
		cursor.close();
		
		return groupName;
	}
	
		
	/**
	 * The parameter shadows the shared contentValues field, so insertGroup clearing that field
	 * leaves the caller's values untouched; the group row is created before the user row.
	 */
	public long insertUser(ContentValues contentValues)
	{
		//Inserting the group if it is new
		insertGroup(contentValues.getAsString(column.USER_GROUPNAME)); //GroupName
		 
		return db.insert(dbHelper.USERS, null, contentValues); //USERS
	}
	
	
		
	/**
	 * where is raw SQL with no bound arguments. Set isInsertgroup only when contentValues holds a
	 * group name, since that name is then added to the groups table if it is missing.
	 */
	public long updateUser(ContentValues contentValues,String where,boolean isInsertgroup)
	{
		if(isInsertgroup)
			insertGroup(contentValues.getAsString(column.USER_GROUPNAME)); //GroupName
			
			
			
		return db.update(dbHelper.USERS, contentValues, where, null); //USERS
		
	}
	
	/**
	 * Must run again after showOfflineUser, filterType or filterGroups change, or readGroup keeps
	 * returning the old list.
	 */
	public void filterGroup()
	{
		
		queryGroup =null;
		
		Log.v("Filger group Triggerd "," Yes");
		
		//No group filter
		if(filterType.equalsIgnoreCase(""))
		{

			//offline users
			String offline;
			if(!showOfflineUser)
				offline="'zzzzoffline users',";
			else
				offline="";

			// Strips the trailing comma, giving ('zzzzoffline users') when offline users are
			// hidden. When they are shown the list is (), which SQLite accepts and which excludes
			// no group.
			if(!offline.equalsIgnoreCase(""))
				offline = offline.substring(0, offline.length()-1);

			offline = "(" + offline + ")";
			queryGroup=new StringBuilder().append("select ")
										  .append(column.USER_GROUPNAME) //GroupName
										  .append(",_id from ")
										  .append(dbHelper.GROUPS) //GROUPS
										  .append(" where ")
										  .append(column.USER_GROUPNAME) //GroupName
										  .append(" not in ")
										  .append(offline)
										  .append(" order by ")
										  .append(column.USER_GROUPNAME) //GroupName
										  .toString();
			
			Log.v("Query Group "," "+queryGroup);
		}
		
		//GG shows only the filter groups, otherwise the filter groups are hidden
		else
		{
			String offline;
			
			if(filterType.equalsIgnoreCase("GG"))
			{
				
				// In GG mode the offline group joins the kept list only when offline users are
				// shown; with filterGroups 'A' this gives ('A','zzzzoffline users').
				if(showOfflineUser)
					offline = ",'zzzzoffline users'";
				else
					offline="";

				String offlineFilter = "(" + filterGroups+offline + ")";
				
				queryGroup = new StringBuilder().append("select ")
						  .append(column.USER_GROUPNAME) //GroupName
						  .append(",_id from ")
						  .append(dbHelper.GROUPS) //GROUPS
						  .append(" where ")
						  .append(column.USER_GROUPNAME) //GroupName
						  .append(" in ")
						  .append(offlineFilter)
						  .append(" order by ")
						  .append(column.USER_GROUPNAME) //GroupName
						  .toString();
			}
			else
			{
				// Here the list is excluded, so the offline group joins it only when offline users
				// are hidden; with 'A' that gives not in ('A','zzzzoffline users').
				if(!showOfflineUser)
					offline = ",'zzzzoffline users'";
				else
					offline="";
				
				String offlineFilter = "(" + filterGroups + offline + ")";
				
				queryGroup = new StringBuilder().append("select ")
						  .append(column.USER_GROUPNAME) //GroupName
						  .append(",_id from ")
						  .append(dbHelper.GROUPS) //GROUPS
						  .append(" where ")
						  .append(column.USER_GROUPNAME) //GroupName
						  .append(" not in ")
						  .append(offlineFilter)
						  .append(" order by ")
						  .append(column.USER_GROUPNAME) //GroupName
						  .toString();
			}
			
		}
	}
	public Cursor readGroup()
	{
		// Runs whatever SQL filterGroup built last, or the constructor's unfiltered query if
		// filterGroup has not run.
		cursor=db.rawQuery(queryGroup, null);
		return cursor;
	}
	
	
	public Cursor readUserFromGroup(String groupName)
	{
		
			// Returns every column for the users in the group, sorted by display name.
			return db.query(
					  					dbHelper.USERS, 
										 
										 null,
										 
										 column.USER_GROUPNAME+ " = ?", //Groupname
										 		
										 new String[]{String.valueOf(groupName)}, null, null,
										 
										 column.USER_DISPLAYNAME); //USER_DISPLAYNAME
		
			
	}
	
	public Cursor readUserFromGroup(String groupName, CharSequence searchValue)
	{
		
			// Adds a display-name prefix match; a searchValue of "an" becomes "an%".
			return db.query(
					  					dbHelper.USERS, 
										 
										 null,
										 
										 column.USER_GROUPNAME+ " = ? and "+ //Groupname
										 		
										 	column.USER_DISPLAYNAME+" like ?", //Searchvalue
										 		
										 new String[]{String.valueOf(groupName), searchValue+"%"}, null, null,
										 
										 column.USER_DISPLAYNAME); //USER_DISPLAYNAME
		
			
	}
	public Cursor readAllOnlineUser()
	{
			
			// Returns _id, display name and link id for rows whose online flag is 1, with no group
			// filter.
			return db.query(
					  			dbHelper.USERS, 
								 
								 new String[]{
								   				column.ID, //ID
								   						
								   				column.USER_DISPLAYNAME, //DisplayName
												    
												column.USER_LINKANDUSERID}, //Linkanduserid
												    	
									column.USER_ONLINE+" = 1 ", //Online in table USERS
								 null, null, null,
								 
								 column.USER_DISPLAYNAME); //USER_DISPLAYNAME
			
	}	
	/**
	 * selection is raw SQL joined after the online check, so it must be a complete condition; the
	 * group filter follows filterGroup's rules but never adds the offline group.
	 */
	public Cursor readAllOnlineUser(String selection)
	{
			String filter = "";
			if(!filterType.equalsIgnoreCase(""))
			{
				if(filterType.equalsIgnoreCase("GG"))
				{
					filter = " and " + column.USER_GROUPNAME + " in (" + filterGroups + ")";
				}
				else
					filter = " and " + column.USER_GROUPNAME + " not in (" + filterGroups + ")";
				
			}
			return db.query(
					  					dbHelper.USERS, 
										 
										 new String[]{
										   				column.ID, //ID
										   						
										   				column.USER_DISPLAYNAME, //DisplayName
														    
														column.USER_LINKANDUSERID}, //Linkanduserid
														    	
											column.USER_ONLINE+" = 1 and " //Online in table USERS
									    		 	+ selection + filter 
									    		 	, 
									 
									 null, null, null,
									 
									 column.USER_DISPLAYNAME); //USER_DISPLAYNAME
	}
	
	
	//Read User From Key
	public Cursor readUserFromKey(String linkanduserId)
	{
			
			// Returns every column for the user with this link id.
			return db.query(
							dbHelper.USERS, 
				  				 	
				  				 	null,
								  
								  column.USER_LINKANDUSERID+" = ?", //User linkanduserid
								  			
								  			new String[]{String.valueOf(linkanduserId)}, null, null, null);
			
	}
	
	//Read User From Key for selected cell
	public Cursor readUserFromKey(String linkanduserId,String[] columns)
	{
			
			// Same lookup, limited to the given columns; null columns returns them all.
			return db.query(
							dbHelper.USERS, 
				  				 	
				  				 columns,
								  
								  column.USER_LINKANDUSERID+" = ?", //User linkanduserid
								  			
								  			new String[]{String.valueOf(linkanduserId)}, null, null, null);
			
	}
	
	//Deleting all groups and users
	public int deleteAllUser()
	{
	
		// Groups are deleted first; the returned count covers only the deleted user rows.
		db.delete(dbHelper.GROUPS, null, null);
		
		return db.delete(dbHelper.USERS, null, null);

				 
	}
	
	
	//Deleting Chat History
	public int deleteChatHistory()
	{
		// Deletes every message row and returns how many were deleted.
		return db.delete(dbHelper.MESSAGES, null, null);
	}
	
	
	
//////////////////////////////MESSAGES/////////////////////////////////////
	
	//Insert a Message
	public long insertMessage(ContentValues contentValues)
	{
		return db.insert(dbHelper.MESSAGES, null, contentValues); //MESSAGES
	}
	
	//Update a Message
	public int updateMessage(ContentValues contentValues,String where)
	{
		return db.update(dbHelper.MESSAGES,contentValues,where,null); //MESSAGES
	}
	
	
	
	//Delete Message From A key
	public int deleteMessageFrom(String key)
	{
		String where=column.MESSAGE_KEY +" = ?";
 		
		// Deletes every message stored under this key and returns the count.
		return db.delete(dbHelper.MESSAGES ,where, new String[]{String.valueOf(key)});
	}
	
	
	
	//Read All Message From A key
	public Cursor readAllMessageFrom(String key)
	{
		String where=column.MESSAGE_KEY +" = ?";
		return db.query(dbHelper.MESSAGES ,null, where, new String[]{String.valueOf(key)}, null,null ,null);
	}
	
	
	public Cursor readAllUnReadMessageFrom(String key) throws IllegalStateException
	{
		// A message is unread when its isUnread flag is 1; only the message text and _id are
		// returned.
		String where=column.MESSAGE_KEY +" = ? and "+
				 column.MESSAGE_IS_UNREAD +" = 1" ;
		return db.query(dbHelper.MESSAGES ,
							new String[]{
										column.MESSAGE_MSG,
										column.ID},
										where, new String[]{String.valueOf(key)}, null,null ,null);
	}
	
	
	
	//Delete Message For a specified user
	public short deleteMessageForUser(String key)
	{
		
		String where=column.MESSAGE_KEY +" = ?";
		// Same delete as deleteMessageFrom, with the count cast to short.
		return (short) db.delete(dbHelper.MESSAGES , where, new String[]{String.valueOf(key)});
	}
	
	
	public int updateFileStatus(ContentValues contentValues,String filekey)
	{
		// SQLite treats == as =, so every message with this file key gets the new values.
		return db.update(dbHelper.MESSAGES, 
						   	contentValues, 
						   	
						   		column.MESSAGE_FILE_KEY + 
						   					" == ?", 
						   					
						   						new String[]{String.valueOf(filekey)});
	}
	
	public int deleteFileMessage(String fKey)
	{
		return db.delete(dbHelper.MESSAGES, 
							
								column.MESSAGE_FILE_KEY + 
										" == ?",
											new String[]{String.valueOf(fKey)});
		
	}	
	
	
	public int cancelFileTranfer()
	{
		// Uses its own ContentValues, so the shared field is left untouched.
		ContentValues values = new ContentValues();
		values.put(column.MESSAGE_FILE_STATUS,
				FileStatus.FAILED.getvalue());
		
		// Every message still waiting to receive, waiting to send, receiving or sending is set to
		// FAILED; rows in any other status keep it.
		String where= column.MESSAGE_FILE_STATUS  + " = " + 
				FileStatus.WAITING_RECEIVE.getvalue() + " or " +
				column.MESSAGE_FILE_STATUS + " = " + 
				FileStatus.WAITING_SEND.getvalue() + " or " +
				column.MESSAGE_FILE_STATUS + " = " +
				FileStatus.RECEIVING.getvalue() + " or " +
				column.MESSAGE_FILE_STATUS + " = " +
				FileStatus.SENDING.getvalue();
		
		return db.update(dbHelper.MESSAGES, 
				   	values,
				   	 where,
				   					 null);
	}

}
