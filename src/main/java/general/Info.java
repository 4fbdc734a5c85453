/*
 * Holds shared constants in one interface so any class can read them as Info.X: view ids and sizes
 * for layout, keys for stored settings and extras, broadcast action names that senders and
 * receivers must match exactly, and one-letter chat type codes. Fields in an interface are
 * implicitly public, static and final, so no instance is ever needed.
 */
package general;

public interface Info {

    /**
     * View ids passed to setId; NavigationBar gives itself NAVIGATIONBAR_ID so siblings in a
     * RelativeLayout can anchor rules to it, and each must differ from other ids in the same
     * parent.
     */
    public static final short NAVIGATIONBAR_ID = 1000;
    public static final short CELLGROUP_ID = 1001;
    public static final short SCROLLVIEW_ID = 1002;
    public static final short ROUNDARROW_ID = 2;
    public static final short EDITTEXT_PANEL_PADDING = 6;
    public static final short CELLGROUP_PADDING = 7;
    public static final short TOOLBAR_PANEL_WIDTH = 50;
    public static final short ROUNDEDARROW_WIDTH = 40;
    public static final short BALLLON_BUTTON_WIDTH = 50;
    public static final short ARROW_WIDTH = 20;
    public static final short ARROW_HEIGHT = 35;
    public static final short MAX_LENGTH = 100;
    /**
     * Keys shared by a writer and a reader; changing one string on only one side leaves the reader
     * finding nothing.
     */
    public static final String KEY_SHOWOFFLINEUSERS_CHANGED ="privalia.outlookmessenger.showofflineusers";
    public static final String KEY_PERSONALMESSAGE_CHANGED="privalia.outlookmessenger.personalMessage";
    public static final String KEY_STATUS_MSG="StatusMessage";
    public static final String KEY_USERID="privalia.outlookmessenger.userid";
    public static final String LOGIN_ADD_KEY="privalia.outlookmessenger.add";
    /**
     * A receiver matches an event only when its action equals one of these strings exactly, spaces
     * included.
     */
    public static final String BROADCAST_CHAT = "chatmessage";
    public static final String BROADCAST_GROUP_CHAT = "GroupChatmessage";
    public static final String BROADCAST_GROUP_USER_TYPE_MESSAGE="Group User Typing Message";
    public static final String BROADCAST_USER_TYPE_MESSAGE="User Typing Message";
    public static final String BROADCAST_CHAT_USER_ONLINE = "UserOnline";
    public static final String BROADCAST_CHAT_USER_OFFLINE = "UserOffline";
    public static final String BROADCAST_CONNECTIONFAILED = "Connection Failed";
    public static final String BROADCAST_LOGIN = "LoginInfo";
    public static final String BROADCAST_RECONNECT = "Reconnect";
    public static final String BROADCAST_AUTHENTICATION="Authentication";
    public static final String BROADCAST_SERVER_SHUTDOWN="Server ShutDown";
    public static final String BROADCAST_UNREADMESSGE="UnReadMessage";
    public static final String BROADCAST_CHATWINDOWLIST="ChatWindowList";
    public static final String BROADCAST_REFRESH_MESSAGES="Refresh Chat Message List";
    public static final String BROADCAST_BIND_RECEIVER="Service Bind";
    public static final String BROADCAST_UNBIND_RECEIVER="Service UnBind";
    public static final String BROADCAST_GROUP_USER_ADD="GroupChatUserAdd";
    public static final String BROADCAST_GROUP_U_REMOVED="URemoved";
    public static final String BROADCAST_USERLIST="Userlist";
    public static final String BROADCAST_STATUS_CHANGE="User Status changed";
    public static final String BROADCAST_GROUP_LEFTUSER="GroupChatLeftUser";
    public static final String BROADCAST_REFRESH_PICKER="RefreshPicker";
    public static final int CHAT_ACTIVITY_REQUESTCODE=10;
    /**
     * Single-character codes telling announcements, one-to-one chats and group chats apart.
     */
    public static final char TYPE_ANNOUNCEMENT='A';
    public static final char TYPE_CHAT_SINGLE='S';
    public static final char TYPE_CHAT_GROUP ='G';
    public static final String EMPTY = "";
    public static final String CHAT_DISPLAYNAME_KEY = "chatMessage.name";
    public static final String CHAT_MESSAGE_KEY = "chatMessage.message";
    public static final String CHAT_MESSAGE_USER_KEY = "chatMessage.user";
    public static final String CHAT_MESSAGE_TIME_KEY = "chatMessage.time";
    public static final String CHAT_MESSAGE_BUZZ_KEY = "chatMessage.buzz";
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String GENERAL_KEY="privalia.outlookmessenger.general";
    /**
     * Under String.compareTo this name sorts after any name starting with a capital or with 'a' to
     * 'y', so it lands near the end of a sorted group list.
     */
    public static final String offlineUsersGroup = "zzzzoffline users";
}
