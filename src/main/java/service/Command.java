/*
 * Holds shared constants as instance fields: a primary port number, string separators and
 * delimiters for building and splitting command text, and short codes that tag each kind of
 * message, such as login, chat, group chat, file transfer and offline delivery. Several codes
 * share a value, for example CMD_SLOGIN and SINGLE_USER are both 2, and CMD_USERLIST and
 * LOCAL_SINGLE_USER are both 12, so a code alone does not always single out one constant.
 */
package service;

/**
 * The fields are final but not static, so a Command instance is needed to read them.
 */
public class Command {
    public final short PORTNO = 14221; // primary Port
    public final String CMD_SEPARATOR = "<D<";
    public final String CMD_SEPARATOR1 = ">H>";
    public final String CMD_SEPARATOR2 = ">Z>";

    public final String CMD_DELIMITER = ";";
    /**
     * The caret is escaped so this works as a regular expression, for example with String.split,
     * where a bare caret would match the start of the input instead of the character.
     */
    public final String CMD_POWERDELIMITER = "\\^";
    public final String CMD_ORDELIMITER = "|";
    public final String CMD_DELEIMITED_R = "K";
    public final String CMD_DELEIMITER_L = "L";
    public final String CMD_COLUN_DELIMITER=":";
    public final String CMD_UNDERSCORE="_";
    public final String CMD_TRUE = "true";
    public final String CMD_FALSE = "false";
    public final String TILDE="~";
    public final String FILE_SEPARATOR="|";
    public final short CMD_CHAT = 1;
    public final short CMD_SLOGIN = 2;
    public final short CMD_ENCRYPTED_LOGIN = 182;
    public final short CMD_LOGOUT = 3;
    public final short CMD_OTHERS = 5;
    public final short CMD_CHANGESTATUS = 6;
    public final short CMD_CHANGESTATUS_REMOTE = 7;
    public final short CMD_USERLIST = 12;
    public final short CMD_REMOTEUSERLIST = 13;
    public final short CMD_LOGIN_SUCCESSFUL = 15;
    public final short LOGIN_REMOTE_USER = 61;

    public final short LOGOUT_REMOTE = 82;
    /**
     * A char literal widens to its character code, so 'N' gives 78.
     */
    public final short BUZZ = 'N';

    public final short TYPE = '2';

    public final short OFFLINE_USERS = 145;
    public final short OFFLINE_MSG = '<';

    public final short OFFLINE_MESSAGE = 17;

    /**
     * The value 161 already fits in a short, so the cast leaves it unchanged.
     */
    public final short CMD_LOGIN_FALIURE = (short) 161;
    public final short CMD_LOCALUSERDETAILS = (short) 162;
    public final short GROUP_CHAT = ':';
    public final short GROUP_CHAT_INVITE = '@';
    public final short GROUP_CHAT_TYPING_MSG = 'S';
    public final short GROUP_USER_ADD = '`';
    public final short GROUP_USER_REMOVE = 'a';

    public final short ANNOUNCEMENT_MAIL = '4';
    public final short OFFLINE_ANNOUNCEMENT_MAIL = '5';
    public final short CMD_REMOTEUSER_PROCESS = 4;
    public final short CMD_LOCAL_USER_PROCESS = 6;
    public final short CMD_LS_TO_LS = 7;

    public final short CMD_FILEACCEPT = 9;
    public final short CMD_FILECANCEL = 11;
    public final short SINGLE_USER = 2;
    public final short MULTIPLE_USER = 3;
    public final short LOCAL_SINGLE_USER = 12;
    public final short LOCAL_MULTIPLE_USER = 13;
    public final short FILE_RECEIVE_SASERVER = 39;

    public final short FILE_START_SEND = 36;
    public final short LOCAL_FILE_START_SEND = 37;
    public final short FILE_SEND_REQUEST = 8;
    public final short LOCAL_FILE_SEND_REQUEST = 14;
    public final short USERSETTINGS_SEND_REQUEST = 20;
    public final short USERPHOTO_SEND_REQUEST = 21;

    public final short BREAK_FILE = 45;  //filecancelling

    public final short FILE_CANCEL_FROM_SEND = 47;
    /**
     * The bar character gives code 124, the same character used by CMD_ORDELIMITER and
     * FILE_SEPARATOR.
     */
    public final short OFFLINE_FILE_CANCEL = '|';
    public final short FILE_ACCEPT_RESPONSE = 38;
    public final short LOACAL_FILE_ACCEPT_RESPONSE = 'q';
    public final short FILE_ACCEPT_SEND = 'r';
    public final short FILE_TRANSFER_DONE = '_';
    public final short NO_OPERATION = 'y';
    public final short OTHERS=5;
    public final short LOCAL_FILE_TRANSFER_DONE = 'o';

}
