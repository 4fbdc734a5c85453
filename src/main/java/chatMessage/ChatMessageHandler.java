package chatMessage;

import abstractClass.DataSplitProcess;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import database.Column;
import database.DataBaseAdapter;

import fileoperations.FileReceive;
import fileoperations.FileStatus;
import fileoperations.SingleFileProcess;

import general.Info;
import general.NotificationHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import service.Command;
import service.OmChatService;

import privalia.outlookmessenger.ActivityUserlist;
import privalia.outlookmessenger.Activity_Chats;
import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

public class ChatMessageHandler extends DataSplitProcess
{
	private Intent chatIntent = null;
	private DataBaseAdapter dbAdapter = null;
	private ContentValues values = null;
	private Column column = null;
	private String offlineMsg = "";
	private String announcementMsg = "";
	private SimpleDateFormat formatter = null;
	private Intent chatMessageIntent = null;
	private Intent chatWIndowListBroadCastIntent = null;
	private Intent chatUnReadMessageBroadCastIntent = null;
	private ChatUser chatuser = null;

	public ChatMessageHandler(MyApplication app, Command command)
	{
		super(app, command);
		values = new ContentValues();
		dbAdapter = app.getDataBaseAdapter();
		column = dbAdapter.column;
		// A notification tap opens the user list on tablets and the chat list on phones.
		if (app.isTablet)
		{
			chatIntent = new Intent(app, ActivityUserlist.class);
		} else
		{
			chatIntent = new Intent(app, Activity_Chats.class);
		}
		// CLEAR_TOP makes a notification tap reuse an existing instance of the target screen and
		// close activities above it.
		chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This intent is reused for every window broadcast. Extras are never removed, so each
		// broadcast also carries extras set by earlier ones.
		chatMessageIntent = new Intent();
		chatWIndowListBroadCastIntent = new Intent("ChatWindowList");
		chatUnReadMessageBroadCastIntent = new Intent("UnReadMessage");
		formatter = new SimpleDateFormat("", Locale.ENGLISH);
	}

	public void handleBuzzAlert(String value)
	{
		app.vibrate();
		// The device vibrates first, then the buzz is handled as an ordinary message with isBuzz
		// set.
		handleInComingMessage(value, true);
	}

	public void userTypingMessage(String value)
	{
		ArrayList<String> data = splitData(value);
		String key[] = data.get(0).split(":");
		if (app.getActiveMember() != null)
		{
			// Only the open conversation is told; the part of field 0 before ":" names the sender.
			if (key[0].equalsIgnoreCase(app.getActiveMember()))
			{
				chatMessageIntent.setAction("User Typing Message");
				chatMessageIntent.putExtra("chatMessage.name", key[0]);
				app.sendBroadcast(chatMessageIntent);
			}
		}
	}

	public void groupUserTypingMessage(String value)
	{
		try
		{
			ArrayList<String> data = splitData(value);
			String key[] = data.get(0).split(":");
			// Field 1 is the group key. Typing from an empty name is ignored, and a value with
			// missing fields is dropped silently.
			String groupchatkey = data.get(1);
			if (app.getActiveMember() != null)
				if (!key[0].equalsIgnoreCase(""))
				{
					if (app.getActiveMember().equalsIgnoreCase(groupchatkey))
					{
						chatMessageIntent.setAction("Group User Typing Message");
						chatMessageIntent.putExtra("chatMessage.name", key[0]);
						app.sendBroadcast(chatMessageIntent);
					}
				}
		} catch (Exception xe)
		{
		}
	}

	public void handleInComingMessage(String incomingMessage, boolean isBuzz)
	{
		ArrayList<String> data = splitData(incomingMessage);
		if (app.getActiveMember() != null)
		{
			// Field 0 is the text and field 1 the sender key. If that conversation is open the
			// text goes only to its window; otherwise it is stored and counted as unread.
			if (app.getActiveMember().equalsIgnoreCase(data.get(1)))
			{
				chatMessageIntent.setAction("chatmessage");
				chatMessageIntent.putExtra("chatMessage.message", data.get(0));
				chatMessageIntent.putExtra("chatMessage.buzz", isBuzz);
				app.sendBroadcast(chatMessageIntent);
			} else
			{
				openChatWindow(data.get(1), data.get(0), isBuzz);
			}
		} else
		{
			openChatWindow(data.get(1), data.get(0), isBuzz);
		}

	}

	private void openChatWindow(String key, String msg, boolean isBuzz)
	{
		long time = System.currentTimeMillis();
		synchronized (app.chatUsersMap)
		{
			if (!app.chatUsersMap.containsKey(key))
			{
				chatuser = app.newuser(key);
			} else
			{
				chatuser = app.chatUsersMap.get(key);
			}
			MessageDetail lastmessage = chatuser.getMessageDetail();
			// When isMinuteSame reports the same minute and the previous message is also incoming,
			// the row is stored with time 0 and lastmessage.time stays at the first message of the
			// run. For example, 10:05:10 is stored with its time, 10:05:40 as 0, and 10:05:55 is
			// still compared to 10:05:10.
			if (MyApplication.isMinuteSame(lastmessage.time, time))
			{
				if (lastmessage.isYou)
				{
					time = 0;
				} else
					lastmessage.time = time;
			} else
				lastmessage.time = time;
			String title = chatuser.info.displayName;
			lastmessage.message = msg;
			lastmessage.isYou = true;
			// values is shared across calls, and clearing it keeps columns such as isBuzz or
			// offlinefrom from an earlier insert out of this row.
			values.clear();
			values.put(column.MESSAGE_TIME, time);
			values.put(column.MESSAGE_TITLE, title);
			values.put(column.MESSAGE_MSG, msg);
			values.put(column.MESSAGE_KEY, key);
			values.put(column.MESSAGE_IS_YOU, true);
			values.put(column.MESSAGE_IS_UNREAD, true);
			values.put(column.MESSAGE_IS_LEFT, false);
			values.put(column.MESSAGE_IS_BUZZ, isBuzz);
			dbAdapter.insertMessage(values);
			chatuser.unReadCount++;
			showNotification(title, msg, key, chatuser.unReadCount, false);
			// chatuser is cleared before the lock is released, so the field doesn't keep the entry
			// after this call.
			chatuser = null;
		}
		app.sendBroadcast(chatWIndowListBroadCastIntent);
		app.sendBroadcast(chatUnReadMessageBroadCastIntent);
	}

	public void handlingInComingGroupChatMessage(String value)
	{
		ArrayList<String> data = splitData(value);
		String groupKey = data.get(2);
		if (app.getActiveMember() != null)
		{
			if (app.getActiveMember().equalsIgnoreCase(groupKey))
			{
				chatMessageIntent.setAction("GroupChatmessage");
				chatMessageIntent.putExtra("chatMessage.message", data.get(0));
				chatMessageIntent.putExtra("chatMessage.user", data.get(1));
				app.sendBroadcast(chatMessageIntent);
			} else
			{
				openChatWindow(data.get(1), groupKey, data.get(0));
			}
		} else
		{
			openChatWindow(data.get(1), groupKey, data.get(0));
		}
	}

	private void openChatWindow(String userKey, String groupKey, String msg)
	{
		long time = System.currentTimeMillis();
		// A message for a group not in the map is not stored, but both list broadcasts are still
		// sent.
		synchronized (app.chatUsersMap)
		{
			if (app.chatUsersMap.containsKey(groupKey))
			{
				chatuser = app.chatUsersMap.get(groupKey);
				String name = chatuser.getDisplayNameFrom(userKey);
				MessageDetail lastmessage = chatuser.getMessageDetail();
				// This is the same grouping as single chat, but a run only continues while the
				// same member keeps writing; a message from a different sender always gets a real
				// time.
				if (lastmessage.isYou)
				{
					if (lastmessage.userkey.equalsIgnoreCase(userKey))
					{
						if (MyApplication.isMinuteSame(lastmessage.time, time))
							time = 0;
						else
							lastmessage.time = time;
					} else
					{
						lastmessage.time = time;
					}
				} else
				{
					lastmessage.time = time;
					lastmessage.isYou = true;
				}
				values.clear();
				values.put(column.MESSAGE_MSG, msg);
				values.put(column.MESSAGE_TIME, time);
				values.put(column.MESSAGE_TITLE, name);
				values.put(column.MESSAGE_KEY, groupKey);
				values.put(column.MESSAGE_IS_LEFT, false);
				values.put(column.MESSAGE_IS_YOU, true);
				values.put(column.MESSAGE_IS_UNREAD, true);
				dbAdapter.insertMessage(values);
				chatuser.unReadCount++;
				showNotification("Group Chat", msg, groupKey, chatuser.unReadCount, true);

				lastmessage.message = msg;
				lastmessage.isYou = true;
				lastmessage.userkey = userKey;
				chatuser = null;
			}
		}
		app.sendBroadcast(chatWIndowListBroadCastIntent);
		app.sendBroadcast(chatUnReadMessageBroadCastIntent);
	}

	public void handlingOfflineMsg(String value)
	{
		ArrayList<String> data = splitData(value);
		String key = data.get(3);
		// A leading "K" is stripped, so the row and the map entry use the bare key.
		if (key.startsWith("K"))
			key = key.substring(1, key.length());
		String partFlag = data.get(5);
		values.clear();
		// Offline text arrives in parts that are appended here. A part whose field 5 is "F" is
		// only buffered, and the first part with any other value writes the whole text and resets
		// the buffer.
		offlineMsg += data.get(0);
		if (!partFlag.equalsIgnoreCase("F"))
		{
			String originalMsg = "";
			long time = System.currentTimeMillis();
			String colon = ":";
			String br = "<br/>";
			String empty = "";
			if (isRichText(offlineMsg))
			{
				String pattern = "(\\{\\\\)(.+?)(\\})|(\\\\)(.+?)(\\b)";
				// For rich text, everything before the first "Offline" is dropped, and the pattern
				// strips "{\...}" groups and "\word" control words.
				String msg = offlineMsg.substring(offlineMsg.indexOf("Offline"), offlineMsg.length()).replaceAll(pattern, "");
				String temp;
				String[] split = msg.split("\n");
				// split[0] and split[1] are not message text, and split[1] holds the posted date
				// after its first colon. Blank lines are dropped.
				for (short i = 2; i < split.length; i++)
				{
					temp = split[i].trim();
					if (!temp.equalsIgnoreCase(empty))
					{
						originalMsg += temp + "\n";
					}
				}
				String postedDate = split[1].substring(split[1].indexOf(colon) + 1, split[1].length()).trim();
				try
				{
					String dateFormat = "MMM dd,yyyy hh:mm:ss aa";
					// The shared formatter is re-patterned before every parse because
					// announcements use a different pattern. If parsing fails, time keeps the
					// receive time.
					formatter.applyLocalizedPattern(dateFormat);
					Date date = formatter.parse(postedDate);
					time = date.getTime();
				} catch (ParseException e)
				{
				}

			} else
			{
				String temp;
				String[] split = offlineMsg.split("\n");
				for (short i = 2; i < split.length; i++)
				{
					temp = split[i].trim();
					if (!temp.equalsIgnoreCase(empty))
					{
						originalMsg += temp + "\n";
					}
				}
				String postedDate = split[1].substring(split[1].indexOf(colon) + 1, split[1].length()).trim();
				try
				{
					String dateFormat = "MMM dd,yyyy hh:mm:ss aa";
					formatter.applyLocalizedPattern(dateFormat);
					Date date = formatter.parse(postedDate);
					time = date.getTime();
				} catch (ParseException e)
				{
				}

			}
			// Cuts at the last "<br/>" twice, so "a<br/>b<br/>c" becomes "a". With one "<br/>"
			// only the first cut applies, since the second throws and is caught; with none the
			// text is kept as is.
			try
			{
				originalMsg = originalMsg.substring(0, originalMsg.lastIndexOf(br));
				originalMsg = originalMsg.substring(0, originalMsg.lastIndexOf(br));
			} catch (Exception e)
			{
			}
			// Any "}" left over, such as one closing the rich-text block, is removed.
			values.put(column.MESSAGE_MSG, originalMsg.replace("}", "").trim());
			values.put(column.MESSAGE_OFFLINE_FROM, true);
			values.put(column.MESSAGE_IS_UNREAD, true);
			values.put(column.MESSAGE_TITLE, data.get(4));
			values.put(column.MESSAGE_KEY, key);
			values.put(column.MESSAGE_TIME, time);
			dbAdapter.insertMessage(values);
			synchronized (app.chatUsersMap)
			{
				if (!app.chatUsersMap.containsKey(key))
				{
					chatuser = app.newuser(key);
				} else
				{
					chatuser = app.chatUsersMap.get(key);
				}
				String activemember = app.getActiveMember();
				if (activemember != null)
				{
					// The unread count and list broadcasts are skipped while this conversation is
					// the open one.
					if (!activemember.equalsIgnoreCase(key))
					{
						chatuser.unReadCount++;
						app.sendBroadcast(chatWIndowListBroadCastIntent);
						app.sendBroadcast(chatUnReadMessageBroadCastIntent);
					}
				} else
				{
					chatuser.unReadCount++;
					app.sendBroadcast(chatWIndowListBroadCastIntent);
					app.sendBroadcast(chatUnReadMessageBroadCastIntent);
				}
				chatuser = null;
			}
			offlineMsg = null;
			offlineMsg = "";
		}
	}

	/**
	 * Rich text is recognised only by a leading "{\rtf"; anything else is handled as plain text.
	 */
	private boolean isRichText(String text)
	{
		return text.startsWith("{\\rtf");
	}

	public void groupChatInvitation(String value, OmChatService service)
	{
		ArrayList<String> data = splitData(value);
		String[] splitUsers = data.get(0).split(",");
		// The group is registered before any member lookup, so it exists in the map even if no
		// member row is found.
		ChatUser groupChatUsers = new ChatUser(Info.TYPE_CHAT_GROUP);
		synchronized (app.chatUsersMap)
		{
			app.chatUsersMap.put(data.get(2).trim(), groupChatUsers);
		}
		String currentUser = app.link_user_Id;
		String columns[] = new String[] { column.USER_DISPLAYNAME, column.USER_SERVER };
		// Member keys have the form "<prefix>_<id>". Every found member joins the group list, but
		// local users and the current user are not sent the invitation. With server "true", prefix
		// "0" means a remote user addressed as "K"+id, and any other prefix a link user sent
		// through PackWithLS as "L"+prefix. Other servers are forwarded only when app.localServer
		// is set.
		for (String userKey : splitUsers)
		{
			Cursor cursor = dbAdapter.readUserFromKey(userKey, columns);
			if (cursor.moveToFirst())
			{
				String displayName = cursor.getString(0);
				String server = cursor.getString(1);
				groupChatUsers.addUserToGroup(userKey, displayName);
				if (!server.equalsIgnoreCase("Local") && !currentUser.equalsIgnoreCase(userKey))
				{
					String[] link_user_id = userKey.split("_");
					if (server.equalsIgnoreCase("true"))
					{
						if (link_user_id[0].equalsIgnoreCase("0"))
						{
							groupChatUsers.addRemoteUsers(link_user_id[1]);
						} else
						{
							groupChatUsers.addLinkUsers(link_user_id[0], link_user_id[1]);
						}
						// The forwarded payload is "`" + group key + "<D<" + own link_user_Id.
						String gad = "`" + data.get(2) + "<D<" + app.link_user_Id;
						if (link_user_id[0].equalsIgnoreCase("0"))
							service.Pack(command.SINGLE_USER, "K" + link_user_id[1], gad, false, true, false);
						else
							service.PackWithLS(command.SINGLE_USER, "L" + link_user_id[0], link_user_id[1], gad, false);
					} else
					{
						groupChatUsers.addOtherUsers(userKey);
						if (app.localServer)
						{
							String gad = "`" + data.get(2) + "<D<" + app.link_user_Id;
							service.Pack(command.LOCAL_SINGLE_USER, link_user_id[1], gad, false, true, false);
						}
					}
				}
			}
			cursor.close();
		}
		// If field 5 is missing or not a short, fileLength keeps its initial value.
		try
		{
			groupChatUsers.fileLength = Short.parseShort(data.get(5).trim());
		} catch (Exception e)
		{
		}
	}

	public void addUserToGroup(String value)
	{
		ArrayList<String> data = splitData(value);
		ChatUser groupChatUsers;
		synchronized (app.chatUsersMap)
		{
			groupChatUsers = app.chatUsersMap.get(data.get(0));
		}
		String[] splitKey = data.get(1).split(":");
		String columns[] = new String[] { column.USER_DISPLAYNAME, column.USER_SERVER };
		Cursor cursor = dbAdapter.readUserFromKey(splitKey[0], columns);
		if (cursor.moveToFirst())
		{
			String displayName = cursor.getString(0);
			String server = cursor.getString(1);
			groupChatUsers.addUserToGroup(splitKey[0], displayName);
			if (!server.equalsIgnoreCase("Local"))
			{
				if (!app.link_user_Id.equalsIgnoreCase(splitKey[0]))
				{
					if (server.equalsIgnoreCase("true"))
					{
						String[] link_user_id = splitKey[0].split("_");
						if (link_user_id[0].equalsIgnoreCase("0"))
							groupChatUsers.addRemoteUsers(link_user_id[1]);
						else
							groupChatUsers.addLinkUsers(link_user_id[0], link_user_id[1]);
					} else
					{
						groupChatUsers.addOtherUsers(splitKey[0]);
					}
				}
			}
			chatMessageIntent.setAction("GroupChatUserAdd");
			chatMessageIntent.putExtra("chatMessage.name", displayName);
			app.sendBroadcast(chatMessageIntent);
		}
		cursor.close();
	}

	public void removeUserFromGroup(String value)
	{
		ArrayList<String> data = splitData(value);
		// The map lock is held for the whole loop, including database lookups, so other handlers
		// locking chatUsersMap see the removals and unread counts as one change.
		synchronized (app.chatUsersMap)
		{
			String groupKey = data.get(2);
			chatuser = app.chatUsersMap.get(groupKey);
			if (chatuser != null)
			{
				String[] usersKeys = data.get(0).split(";");
				String columns[] = new String[] { column.USER_DISPLAYNAME, column.USER_SERVER };
				String key;
				for (String userkey : usersKeys)
				{

					String[] splitKeys = userkey.split(":");
					// A two-part "id:x" entry is looked up as "k"+id; other forms use the first
					// part unchanged.
					if (splitKeys.length == 2)
						key = "k" + splitKeys[0];
					else
						key = splitKeys[0];
					Cursor cursor = dbAdapter.readUserFromKey(key, columns);
					if (cursor.moveToFirst())
					{
						String displayName = cursor.getString(0);
						String server = cursor.getString(1);
						// Users whose server is "local" are skipped entirely.
						if (!server.equalsIgnoreCase("local"))
						{
							// Removal of the current user only sets removeMsg and tells the open
							// window; membership lists are left unchanged.
							if (app.link_user_Id.equalsIgnoreCase(userkey))
							{
								chatuser.removeMsg = "You are removed from Group Chat by the Following user:\n"
										+ chatuser.getDisplayNameFrom(data.get(1));
								if (app.getActiveMember() != null && app.getActiveMember().equalsIgnoreCase(groupKey))
								{
									chatMessageIntent.setAction("URemoved");
									app.sendBroadcast(chatMessageIntent);
								}
							} else
							{
								try
								{
									if (data.get(3).equalsIgnoreCase("O"))
									{
									}
								} catch (Exception e)
								{
								}
								if (server.equalsIgnoreCase("true"))
								{
									String[] link_user_id = userkey.split("_");
									if (link_user_id[0].equalsIgnoreCase("0"))
									{
										chatuser.remoteUsers.remove(link_user_id[1]);
									} else
									{
										chatuser.removeLinkUsers(link_user_id[0], link_user_id[1]);

									}
								} else
								{
									chatuser.otherUsers.remove(userkey);
								}
								long time = System.currentTimeMillis();
								if (app.getActiveMember() != null)
								{
									if (app.getActiveMember().equalsIgnoreCase(groupKey))
									{
										chatMessageIntent.setAction("GroupChatLeftUser");
										chatMessageIntent.putExtra("chatMessage.time", time);
										chatMessageIntent.putExtra("chatMessage.name", displayName);
										chatMessageIntent.putExtra("chatMessage.message", " has Left the Chat");
										chatMessageIntent.putExtra("chatMessage.user", userkey);
										app.sendBroadcast(chatMessageIntent);
									} else
									{
										newMessage(" has left the Chat", displayName, time, groupKey);
										chatuser.unReadCount++;
										app.sendBroadcast(chatUnReadMessageBroadCastIntent);
									}
									chatuser.removeOnlyGroupMember(userkey);
								} else
								{
									newMessage(" has left the Chat", displayName, time, groupKey);
									chatuser.unReadCount++;
									app.sendBroadcast(chatUnReadMessageBroadCastIntent);
									chatuser.removeOnlyGroupMember(userkey);
								}
							}
						}
					} else
					{
						chatuser.removeMsg = "You are removed from Group Chat by the Following user "
								+ chatuser.getDisplayNameFrom(data.get(1));
						if (app.getActiveMember() != null && app.getActiveMember().equalsIgnoreCase(groupKey))
						{
							chatMessageIntent.setAction("URemoved");
							app.sendBroadcast(chatMessageIntent);
						}
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * Rows written here have isLeft true, which ordinary group messages keep false.
	 */
	private void newMessage(String msg, String title, long time, String groupKey)
	{
		values.clear();
		values.put(column.MESSAGE_MSG, msg);
		values.put(column.MESSAGE_TITLE, title);
		values.put(column.MESSAGE_TIME, time);
		values.put(column.MESSAGE_KEY, groupKey);
		values.put(column.MESSAGE_IS_LEFT, true);
		values.put(column.MESSAGE_IS_YOU, true);
		values.put(column.MESSAGE_IS_UNREAD, true);
		dbAdapter.insertMessage(values);
	}

	public void handleIncomingAnnounceMent(String value)
	{

		ArrayList<String> data = splitData(value);
		String recordType = data.get(5);
		if (recordType.equalsIgnoreCase("A"))
		{
			String colon = ":";
			String[] split = data.get(2).split(colon);
			String address;
			// A two-part value "123:x" becomes "K123"; any other count uses the first part as it
			// is. The "A" prefix added below keeps announcements apart from a chat entry with the
			// same key, so "123:x" ends as "AK123".
			if (split.length == 2)
				address = "K" + split[0];
			else
				address = split[0];

			String partFlag = data.get(4);
			announcementMsg += data.get(0);
			// Announcement text accumulates while field 4 is "F" and is written on the first part
			// with another value.
			if (!partFlag.equalsIgnoreCase("F"))
			{
				long time;
				if (isRichText(announcementMsg))
				{
					announcementMsg = extractMessageFromRichText(announcementMsg);
				}
				try
				{
					// On a parse failure the announcement gets the current time.
					String dateFormat = "yyyy/MM/dd hh:mm:ss aa";
					formatter.applyLocalizedPattern(dateFormat);
					Date date = formatter.parse(data.get(1));
					time = date.getTime();
				} catch (ParseException e)
				{
					time = System.currentTimeMillis();
				}
				address = "A" + address;
				values.clear();
				values.put(column.MESSAGE_MSG, announcementMsg);
				values.put(column.MESSAGE_KEY, address);
				values.put(column.MESSAGE_TITLE, data.get(6));
				values.put(column.MESSAGE_TIME, time);
				values.put(column.MESSAGE_IS_UNREAD, true);
				values.put(column.MESSAGE_ANNOUNCEMENT, true);
				dbAdapter.insertMessage(values);
				synchronized (app.chatUsersMap)
				{
					if (app.chatUsersMap.containsKey(address))
					{
						chatuser = app.chatUsersMap.get(address);
					} else
					{
						chatuser = new ChatUser(Info.TYPE_ANNOUNCEMENT);
						chatuser.name = data.get(6);
						app.chatUsersMap.put(address, chatuser);
					}
					chatuser.unReadCount++;
					showNotification(data.get(6), address, chatuser.unReadCount);
					chatuser = null;
				}
				announcementMsg = null;
				announcementMsg = "";
				app.sendBroadcast(chatWIndowListBroadCastIntent);
				app.sendBroadcast(chatUnReadMessageBroadCastIntent);

			}
		}
	}

	public void handlingOfflineAnnounceMent(String value)
	{
		ArrayList<String> data = splitData(value);
		// Only records whose field 11 is "A" are handled. The text buffer is shared with live
		// announcements.
		String recordType = data.get(11);
		if (recordType.equalsIgnoreCase("A"))
		{
			// Unlike the live path, a failed parse leaves time at 0, and no notification is shown.
			long time = 0;
			String partFlag = data.get(5);
			announcementMsg += data.get(0);
			if (!partFlag.equalsIgnoreCase("F"))
			{
				String originalMsg;
				if (isRichText(announcementMsg))
				{
					originalMsg = extractMessageFromRichText(announcementMsg);
				} else
					originalMsg = announcementMsg;
				try
				{
					String dateFormat = "yyyy/MM/dd hh:mm:ss aa";
					formatter.applyLocalizedPattern(dateFormat);
					Date date = formatter.parse(data.get(10));
					time = date.getTime();
				} catch (ParseException e)
				{
				}
				String address = "A" + data.get(3);
				values.clear();
				values.put(column.MESSAGE_MSG, originalMsg);
				values.put(column.MESSAGE_KEY, address);
				values.put(column.MESSAGE_TIME, time);
				values.put(column.MESSAGE_TITLE, data.get(6));
				values.put(column.MESSAGE_ANNOUNCEMENT, true);
				values.put(column.MESSAGE_IS_UNREAD, true);
				dbAdapter.insertMessage(values);
				synchronized (app.chatUsersMap)
				{
					if (app.chatUsersMap.containsKey(address))
					{
						chatuser = app.chatUsersMap.get(address);
					} else
					{
						chatuser = new ChatUser(Info.TYPE_ANNOUNCEMENT);
						chatuser.name = data.get(6);
						app.chatUsersMap.put(address, chatuser);
					}
					chatuser.unReadCount++;
					chatuser = null;
				}
				app.sendBroadcast(chatWIndowListBroadCastIntent);
				app.sendBroadcast(chatUnReadMessageBroadCastIntent);
				announcementMsg = null;
				announcementMsg = "";

			}
		}
	}

	/**
	 * Skips the first three lines, or two when a "{\color" table is present. It strips control
	 * words from the rest and joins non-empty lines with "\n", with no newline after the last.
	 * With no lines beyond the skipped ones it returns "".
	 */
	private String extractMessageFromRichText(String richText)
	{
		short index = 3;
		if (richText.contains("{\\color"))
		{
			index = 2;
		}
		String temp = "";
		String[] split = richText.trim().split("\n");
		String msg = "";
		String empty = "";
		String pattern = "(\\{\\\\)(.+?)(\\})|(\\\\)(.+?)(\\b)";
		short count = (short) (split.length - 1);
		for (short i = index; i <= count; i++)
		{
			temp = split[i].replaceAll(pattern, empty).trim();
			if (!temp.equalsIgnoreCase(empty))
			{
				if (i == count)
					msg += temp;
				else
					msg += temp + "\n";
			}
		}
		return msg.replace("}", empty).trim();
	}

	private void showNotification(String displayName, String msg, String id, short unReadMsgCount, boolean isGroupChat)
	{
		// Notifications are only raised while the app isn't open; callers keep the unread count
		// either way.
		if (!app.applicationOpen)
		{
			int notificatioinId;
			if (isGroupChat)
				notificatioinId = app.getNotificationIdFromGroupKey(id);
			else
				notificatioinId = app.getNotificationIdFromSingleChatKey(id);
			NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(app,NotificationHelper.Notification_ChannelId);
			mBuilder.setTicker(displayName + " says ");
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setContentTitle("From " + displayName);
			mBuilder.setAutoCancel(true);
			mBuilder.setSmallIcon(R.drawable.icon_message_chat);
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// Above one unread message the text shows the count, so 3 gives "3 Message Received".
			if (unReadMsgCount > 1)
				mBuilder.setContentText(unReadMsgCount + " Message Received");
			else
				mBuilder.setContentText(msg);
			// chatIntent is shared by all notifications, so this extra is overwritten on every
			// call and read back through the PendingIntent below.
			chatIntent.putExtra("privalia.outlookmessenger.userid", id);
			// Each conversation gets its own request code, so their PendingIntents stay distinct.
			// Extras don't count when Android matches intents, so with a shared request code
			// FLAG_UPDATE_CURRENT would point every notification at the last userid.
			PendingIntent contentIntent = PendingIntent.getActivity(app, notificatioinId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			app.nmgr.notify(notificatioinId, mBuilder.build());
		}
	}

	private void showNotification(String displayName, String id, short unReadCount)
	{
		if (!app.applicationOpen)
		{
			int notificatoinId = app.getNotiificationIdFromAnnounceMent(id);
			String msg = "AnnounceMent";
			if (unReadCount > 1)
				msg = unReadCount + " AnnounceMent Received";
			NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(app,NotificationHelper.Notification_ChannelId);

			mBuilder.setSmallIcon(R.drawable.icon_announcement);
			mBuilder.setTicker("Announcement From " + displayName);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setContentTitle("From " + displayName);
			mBuilder.setContentText(msg);
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			chatIntent.putExtra("privalia.outlookmessenger.userid", id);
			PendingIntent contentIntent = PendingIntent.getActivity(app, notificatoinId, chatIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			app.nmgr.notify(notificatoinId, mBuilder.build());
		}
	}

	public void fileAccepted(String fkey)
	{
		// Only keys ending in '0' start a send; fileTransferDone and the initialize step in
		// fileReceiveBegin use the same rule.
		if (fkey.charAt(fkey.length() - 1) == '0')
		{
			SingleFileProcess file = (SingleFileProcess) app.files.get(fkey);
			file.start_send();
		}
	}

	public void fileTransferDone(String fkey)
	{
		if (fkey.charAt(fkey.length() - 1) == '0')
		{
			SingleFileProcess file = (SingleFileProcess) app.files.get(fkey);
			file.fileTransferDone();
		}
	}

	public void fileTransferCancel(String fkey)
	{
		// An unknown key is ignored through the catch.
		try
		{
			SingleFileProcess file = (SingleFileProcess) app.files.get(fkey);
			file.fileTransferCancel();
		} catch (Exception xe)
		{
		}
	}

	public void fileReceiveBegin(String value, OmChatService service)
	{
		String[] fields = value.split("<D<");
		long time = System.currentTimeMillis();
		boolean file_online = true;
		String uid = fields[0];
		String[] ids = uid.split("_");
		// uid must contain "_". A non-numeric second part marks an offline file, and the sender is
		// then resolved by display name.
		if (!(ids[1].matches("[0-9]+")))
		{
			file_online = false;
			uid = dbAdapter.getLinkUserIdFromDisplayName(ids[1]);

		}
		// Only the last path segment is kept, and the stored path is path_receviedFile plus that
		// name. "C:\docs\a.txt" gives "a.txt", and "dir/" gives "".
		String fname = baseFileName(fields[1]);
		// A non-numeric size or compress field throws out of this method before anything is
		// registered.
		int totalBytes = Integer.parseInt(fields[2]);
		String fkey = fields[3];
		int compress = Integer.parseInt(fields[4]);
		char lastChar = fkey.charAt(fkey.length() - 1);
		FileReceive fileReceive = new FileReceive(app, fkey, true, service);
		fileReceive.setonlinefile(file_online);
		// The transfer is registered under fkey, where the accept, done and cancel handlers look
		// it up.
		app.files.put(fkey, fileReceive);
		ChatUser chatuser;
		synchronized (app.chatUsersMap)
		{
			if (!app.chatUsersMap.containsKey(uid))
			{
				chatuser = app.newuser(uid);
			} else
			{
				chatuser = app.chatUsersMap.get(uid);
			}
		}
		fileReceive.setUserInfo(chatuser.info.displayName, chatuser.info.userserver);
		if (lastChar == '0')
		{
			try
			{
				fileReceive.initialize(uid, fname, totalBytes, fkey, false, compress);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		MessageDetail lastmessage = chatuser.getMessageDetail();
		// Whole minutes since the epoch, so the same minute of another hour does not match.
		long lastMinute = lastmessage.time / (1000 * 60);
		long currentMinute = time / (1000 * 60);
		if (lastMinute == currentMinute)
		{
			if (lastmessage.isYou)
			{
				time = 0;
			} else
				lastmessage.time = time;
		} else
			lastmessage.time = time;
		lastmessage.isYou = true;
		lastmessage.message = fname;
		String title = chatuser.info.displayName;
		this.values.clear();
		this.values.put(column.MESSAGE_TIME, time);
		this.values.put(column.MESSAGE_TITLE, title);
		this.values.put(column.MESSAGE_KEY, uid);
		this.values.put(column.MESSAGE_MSG, app.path_receviedFile + File.separator + fname);
		this.values.put(column.MESSAGE_FILE_KEY, fileReceive.dublicate_fileKey);
		this.values.put(column.MESSAGE_FILE_STATUS, FileStatus.WAITING_RECEIVE.getvalue());
		this.values.put(column.MESSAGE_TYPE, MessageType.FILE.getvalue());
		this.values.put(column.MESSAGE_FILE_SIZE, fileReceive.getSize());
		this.values.put(column.MESSAGE_IS_YOU, true);
		// The file row itself is stored as read; only the in-memory unread count and the
		// notification mark it as new.
		this.values.put(column.MESSAGE_IS_UNREAD, false);
		this.values.put(column.MESSAGE_IS_LEFT, false);
		this.values.put(column.MESSAGE_IS_BUZZ, false);
		dbAdapter.insertMessage(this.values);
		if (app.getActiveMember() != null)
		{
			if (app.getActiveMember().equalsIgnoreCase(uid))
			{
				chatMessageIntent.setAction("Refresh Chat Message List");
				app.sendBroadcast(chatMessageIntent);
			} else
			{
				chatuser.unReadCount++;
				app.sendBroadcast(chatWIndowListBroadCastIntent);
				app.sendBroadcast(chatUnReadMessageBroadCastIntent);
				showNotification(title, "Incoming File Transfer", uid, chatuser.unReadCount, false);
			}
		} else
		{
			chatuser.unReadCount++;
			app.sendBroadcast(chatWIndowListBroadCastIntent);
			app.sendBroadcast(chatUnReadMessageBroadCastIntent);
			showNotification(title, "Incoming File Transfer", uid, chatuser.unReadCount, false);
		}
	}

	private static String baseFileName(String name)
	{
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return cut >= 0 ? name.substring(cut + 1) : name;
	}

	public void fileReceiveCancel(String value)
	{
		FileReceive filereceive = (FileReceive) app.files.get(value);
		filereceive.fileTransferCancel();

	}

}
