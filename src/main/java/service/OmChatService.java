/*
 * Keeps the chat session with the server running in the background. Once app.authentication is
 * set, it sends a local-user-details request and starts a MessageReceive thread that reads the
 * socket stream. Incoming bytes are buffered and split into frames by unpack. Each frame is
 * decoded, decompressed or decrypted according to its frame command, then cut into ';'-terminated
 * records that process(short, String) hands to UserHandler or ChatMessageHandler before
 * broadcasting list refreshes. Outgoing text goes the other way through Pack or PackWithLS, which
 * escape it, frame it and write it on a new thread. A failed write, end of stream or a reset
 * connection leads to serverStopped, which stops the reader and disconnects through the
 * application object.
 */
package service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import chatMessage.ChatMessageHandler;

import fileoperations.SingleFileProcess;

import general.NotificationHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

import privalia.outlookmessenger.ActivityUserlist;
import privalia.outlookmessenger.MyApplication;
import privalia.outlookmessenger.R;

import users.UserHandler;

/**
 * Bound clients reach this instance through ServiceBinder. The app, the two handlers and the
 * reusable intent are created in onCreate and nulled in onDestroy, so they are only usable between
 * those two calls.
 */
public class OmChatService extends Service {

    private MyApplication app = null;
    public MessageReceive receiveMessage = null;
    private IBinder mBinder = new ServiceBinder();
    private final String TRUE = "true";
    private final String FALSE = "false";
    private Command command = new Command();
    /**
     * Return code of doInBackground meaning the server side went away; onPostExecute compares
     * against it, and 0 means the reader stopped for any other reason.
     */
    private short serverShutDown = 1;
    public String errorMsg = null;
    /**
     * Holds bytes received but not yet consumed as whole frames. It lives across reads, so a frame
     * split over several socket reads is put back together. Only unpack, on the receiver thread,
     * reads and writes it; null or empty means no partial frame is pending.
     */
    private byte[] receive_byte = null;
    private UserHandler userHandler = null;
    private ChatMessageHandler chatMessageHandler = null;
    /**
     * One Intent reused for every RefreshPicker broadcast; its action is set again before each
     * send.
     */
    private Intent intent = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MyApplication) getApplication();
        // Both handlers share this service's Command instance and must exist before startread,
        // because process dispatches to them as soon as the reader receives a frame.
        userHandler = new UserHandler(this, command);
        chatMessageHandler = new ChatMessageHandler(app, command);
        intent = new Intent();
        // Without authentication nothing is sent or read yet; onStartCommand starts the session
        // once authentication is set.
        if (app.authentication) {
            // Sends a record made of only the CMD_LOCALUSERDETAILS character inside a CMD_OTHERS
            // frame. It is encrypted when app.encrypt is on and ';'-terminated because rud is
            // false.
            Pack(command.CMD_OTHERS, "", "" + (char) command.CMD_LOCALUSERDETAILS, false, true, false);
            startread();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            //If any exception occurred, service was restarted with intent==null
            serviceRestart();
        } else if (app.authentication && receiveMessage == null) {
            // Started before the login (the menu's Login), the service begins the session now.
            Pack(command.CMD_OTHERS, "", "" + (char) command.CMD_LOCALUSERDETAILS, false, true, false);
            // The receiveMessage == null test keeps a second reader from starting when onCreate
            // already started one; two readers on one stream would split each other's frames.
            startread();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and such
        // restarts deliver the null intent handled by the first branch.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reader before the fields it uses are nulled. When no reader was ever started,
        // receiveMessage is null and the exception ends up in stopread's catch, so onDestroy still
        // finishes.
        stopread();
        command = null;
        mBinder = null;
        app = null;
        userHandler = null;
        chatMessageHandler = null;
        intent = null;
    }

    public SingleFileProcess newFileToSend(){
        // Each call builds a fresh SingleFileProcess given the application and this service;
        // nothing is kept here.
        return new SingleFileProcess(app, OmChatService.this);
    }

    private void showOfflineNotification(){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, NotificationHelper.Notification_ChannelId);
        mBuilder.setTicker("OMessenger - Offline");
        mBuilder.setSmallIcon(R.drawable.icon_offline);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        Intent intent = new Intent(this, ActivityUserlist.class);
        // CLEAR_TOP brings an existing user-list activity to the top instead of stacking another,
        // and FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 before this
        // one is made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle("OMessenger");
        mBuilder.setContentText("Offline");
        app.nmgr.notify(0, mBuilder.build());
    }

    /**
     * The three shutdown paths differ in the flags they leave on app before
     * disConnectServer(false). This one sets signInFromAnotherLocation, serverStopped sets
     * serverStopped, and serviceRestart clears both, so later reads of the flags tell which path
     * ran.
     */
    private void siginInFromAnotherLocation() {
        stopread();
        app.signInFromAnotherLocation = true;
        app.serverStopped = false;
        app.disConnectServer(false);
    }

    private void serverStopped(){
        stopread();
        app.serverStopped = true;
        app.signInFromAnotherLocation = false;
        app.disConnectServer(false);
    }

    /**
     * Called for a null restart intent; unlike the other two paths it does not call stopread, and
     * it adds the offline notification.
     */
    private void serviceRestart(){
        app.serverStopped = false;
        app.signInFromAnotherLocation = false;
        app.disConnectServer(false);
        showOfflineNotification();
    }

    /**
     * Used when a write fails: it interrupts the reader, then serverStopped stops it again through
     * stopread and marks the server as stopped.
     */
    private void cancelReceiveThread() {
        receiveMessage.interrupt();
        serverStopped();
    }

    private void startread() {
        // A new MessageReceive replaces the field each time; any earlier thread is not stopped
        // here.
        receiveMessage = new MessageReceive();
        receiveMessage.execute();
    }

    public void stopread() {
        try {
            // Clearing flag makes the read loop exit at its next check, and the interrupt also
            // sends the thread's catch blocks to their break branches. A thread already marked
            // interrupted is left alone.
            if (!receiveMessage.isInterrupted()) {
                receiveMessage.flag = false;
                receiveMessage.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean send(String cmd) {
        // Text path through the socket operator, unlike the private byte[] overload below, which
        // writes raw frames on its own thread.
        return app.socketOperator.send(cmd);
    }

    /**
     * Dispatches one unescaped record by its command character. Most cases append the '<D<'
     * delimiter so handlers get a terminated field list, while the file-transfer cases pass the
     * trimmed value without one. Codes with no case are dropped. Every case catches its own
     * exceptions, so one bad record does not stop the remaining records of the frame.
     */
    public void process(short cmd, String value) {
        switch (cmd) {
            case 2:
                try {
                    value += "<D<";
                    userHandler.onLineUsers(value, FALSE,true);
                    // The user list is refreshed through app.userlistIntent; the shared intent is
                    // then given the RefreshPicker action and broadcast as a second signal.
                    sendBroadcast(app.userlistIntent);
                    intent.setAction("RefreshPicker");
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
            case 82:
                try {
                    // A bare 'S' value means this account signed in elsewhere, so the session is
                    // torn down instead of a user being marked offline. The comparison ignores
                    // case, so 's' does the same.
                    if (value.equalsIgnoreCase("S")) {
                        siginInFromAnotherLocation();
                    } else {
                        userHandler.moveToOfflineUser(value);
                        sendBroadcast(app.userlistIntent);
                        intent.setAction("RefreshPicker");
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 64:
                try {
                    value += "<D<";
                    chatMessageHandler.groupChatInvitation(value, OmChatService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 83:
                try {
                    value += "<D<";
                    chatMessageHandler.groupUserTypingMessage(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 58:
                try {
                    value += "<D<";
                    chatMessageHandler.handlingInComingGroupChatMessage(value);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;

            case 96:
                try {
                    value += "<D<";
                    chatMessageHandler.addUserToGroup(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 97:
                try {
                    value += "<D<";
                    chatMessageHandler.removeUserFromGroup(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    value += "<D<";
                    chatMessageHandler.handleInComingMessage(value, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
            case 7:
                try {
                    value += "<D<";
                    userHandler.changeStatus(value);
                    sendBroadcast(app.userlistIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    // The value holds one user per line. Each line gets its own delimiter and its
                    // own catch, so a bad line is logged and skipped while the rest are still
                    // added, and one broadcast follows the loop. Example: lines a and b give
                    // onLineUsers("a<D<") and onLineUsers("b<D<").
                    StringTokenizer userLines = new StringTokenizer(value, "\n");
                    while (userLines.hasMoreTokens()) {
                        try {
                            String userLine = userLines.nextToken() + "<D<";
                            userHandler.onLineUsers(userLine, FALSE, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendBroadcast(app.userlistIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    // Same as code 12, but passes TRUE and skips failing lines without logging
                    // them.
                    StringTokenizer userLines = new StringTokenizer(value, "\n");
                    while (userLines.hasMoreTokens()) {
                        try {
                            String userLine = userLines.nextToken() + "<D<";
                            userHandler.onLineUsers(userLine, TRUE, true);
                        } catch (Exception e) {
                        }
                    }
                    sendBroadcast(app.userlistIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 50:
                try {
                    value += "<D<";
                    chatMessageHandler.userTypingMessage(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 78:
                try {
                    // This case builds its own field list: value "x" reaches the handler as
                    // "BUZZx<D<".
                    chatMessageHandler.handleBuzzAlert("BUZZ" + value + "<D<");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 36:
                try {
                    // File-transfer records carry a single field, so the value is only trimmed of
                    // surrounding whitespace and gets no delimiter.
                    chatMessageHandler.fileReceiveBegin(value.trim(), OmChatService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 38:
                try {
                    chatMessageHandler.fileAccepted(value.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 45:
                try {
                    chatMessageHandler.fileReceiveCancel(value.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 47:
                try {
                    chatMessageHandler.fileTransferCancel(value.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 95:
                try {
                    chatMessageHandler.fileTransferDone(value.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 52:
                try {
                    value += "<D<";
                    chatMessageHandler.handleIncomingAnnounceMent(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 53:
                try {
                    value += "<D<";
                    chatMessageHandler.handlingOfflineAnnounceMent(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 60:
                try {
                    value += "<D<";
                    chatMessageHandler.handlingOfflineMsg(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 145:
                try {
                    // Unlike codes 12 and 13 there is no per-line catch, so an exception on one
                    // line skips the remaining lines and the broadcast.
                    StringTokenizer userLines = new StringTokenizer(value, "\n");
                    while (userLines.hasMoreTokens()) {
                        String userLine = userLines.nextToken() + "<D<";
                        userHandler.offlineUser(userLine);
                    }
                    sendBroadcast(app.userlistIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 61:
                try {
                    value += "<D<";
                    userHandler.onLineUsers(value, TRUE,true);
                    sendBroadcast(app.userlistIntent);
                    intent.setAction("RefreshPicker");
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * This SDU will send to the server.
     */
    public void Pack(int cmd, String dest, String msg, boolean remote, boolean ecrypt, boolean rud) {
        // Escaping runs in a fixed order: a literal '^' becomes '>Z>' and ';' becomes '>H>' first,
        // so afterwards the only '^' and ';' come from '<D<' field delimiters and the record
        // terminator. Example: msg "a;b<D<c" becomes "a>H>b^c;". process(byte[], int) undoes the
        // steps in reverse order on receipt.
        try {
            String replace_cmd = msg.replaceAll("\\^", ">Z>");
            replace_cmd = replace_cmd.replace(";", ">H>");
            replace_cmd = replace_cmd.replaceAll("<D<", "\\^");

            // With rud true the escaped text goes without the ';' terminator that the receiver
            // splits records on.
            if (!rud) {
                replace_cmd = replace_cmd + ";";
            }
            byte[] bDest = dest.getBytes(MyApplication.Language);

            byte[] bMsg = null;
            if (!remote) {
                // Frame commands 4, 5, 6, 9 and 11 always go as plain bytes, matching
                // process(byte[], int), which decodes 4, 5 and 6 without decryption. Every other
                // command is encrypted only when both app.encrypt and ecrypt are true.
                if (cmd == 4 || cmd == 6 || cmd == 9
                        || cmd == 11 || cmd == 5) {
                    bMsg = replace_cmd.getBytes(MyApplication.Language);
                } else {
                    if (app.encrypt) {
                        if (ecrypt) {
                            try {
                                // Encryption takes the bytes in MyApplication.Language, which the
                                // receiver decodes after decrypting. If it throws, bMsg stays null
                                // and the length read below throws into the outer catch, so
                                // nothing is sent.
                                bMsg = app.encryptData(
                                        replace_cmd.getBytes(MyApplication.Language), false);
                            } catch (Exception e) {
                            }
                        } else {
                            bMsg = replace_cmd.getBytes(MyApplication.Language);
                        }
                    } else {
                        bMsg = replace_cmd.getBytes(MyApplication.Language);
                    }
                }
            }

            int lenDest = bDest.length;
            int lenMsg = bMsg.length;

            // dest length (2), dest, message length (2), command (1), message
            byte[] bPack = new byte[2 + 2 + 1 + lenDest + lenMsg];
            int index = 0;
            // Lengths are written big-endian in two bytes. Example: dest "" and a 9-byte message
            // give 0,0 then 0,10 (the message plus the command byte), then the command, then the 9
            // bytes.
            bPack[index++] = (byte) ((lenDest) / 256);
            bPack[index++] = (byte) ((lenDest) % 256);

            if (lenDest > 0) {
                for (int i = 0; i < lenDest; i++) {
                    bPack[index++] = bDest[i];
                }
            }

            // This length counts the command byte too, which is why unpack subtracts one when
            // reading it back.
            bPack[index++] = (byte) ((lenMsg + 1) / 256);
            bPack[index++] = (byte) ((lenMsg + 1) % 256);
            bPack[index++] = (byte) cmd;

            if (lenMsg > 0) {
                System.arraycopy(bMsg, 0, bPack, index, lenMsg);
            }

            // The frame is handed to the byte[] send, which returns at once and writes on its own
            // thread.
            if (!remote) {
                send(bPack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PackWithLS(int cmd, String dest, String lsdest, String msg, boolean remote) {
        try {
            byte[] bPack = null;
            // Uses the same escaping as Pack, but the terminator is always appended and encryption
            // depends only on app.encrypt. The frame also carries a second destination, lsdest,
            // with its own two-byte length inside the body.
            String replace_cmd = msg.replaceAll("\\^", ">Z>");
            replace_cmd = replace_cmd.replace(";", ">H>");
            replace_cmd = replace_cmd.replaceAll("<D<", "\\^");
            replace_cmd += ";";

            byte[] bLsdest = lsdest.getBytes(MyApplication.Language);
            byte[] bDest = dest.getBytes(MyApplication.Language);

            byte[] bMsg = null;
            if (remote) {
                if (cmd == 4 || cmd == 6 || cmd == 9
                        || cmd == 11 || cmd == 5) {
                    bMsg = replace_cmd.getBytes(MyApplication.Language);
                }
            } else {
                if (cmd == 4 || cmd == 6 || cmd == 9
                        || cmd == 11 || cmd == 5) {
                    bMsg = replace_cmd.getBytes(MyApplication.Language);
                } else {
                    if (app.encrypt) {
                        try {
                            bMsg = app.encryptData(replace_cmd.getBytes(MyApplication.Language), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        bMsg = replace_cmd.getBytes(MyApplication.Language);
                    }
                }
            }

            int lenLsdest = bLsdest.length;
            int lenDest = bDest.length;
            int lenMsg = bMsg.length;

            // dest length (2), dest, body length (2), command (1), lsdest length (2), lsdest, message
            bPack = new byte[2 + 2 + 1 + 2 + lenDest + lenLsdest + lenMsg];

            int index = 0;
            bPack[index++] = (byte) ((lenDest) / 256);
            bPack[index++] = (byte) ((lenDest) % 256);

            if (lenDest > 0) {
                for (int i = 0; i < lenDest; i++) {
                    bPack[index++] = bDest[i];
                }
            }

            // The body length counts the command (1), the lsdest length field (2), lsdest and the
            // message. Example: a 4-byte lsdest and a 10-byte message give 4 + 10 + 3 = 17,
            // written as 0, 17.
            bPack[index++] = (byte) (((lenLsdest + lenMsg + 1) + 1 + 1) / 256);
            bPack[index++] = (byte) (((lenLsdest + lenMsg + 1) + 1 + 1) % 256);
            bPack[index++] = (byte) cmd;

            bPack[index++] = (byte) (lenLsdest / 256);
            bPack[index++] = (byte) (lenLsdest % 256);

            if (lenLsdest > 0) {
                System.arraycopy(bLsdest, 0, bPack, index, lenLsdest);
                index += lenLsdest;
            }

            if (lenMsg > 0) {
                System.arraycopy(bMsg, 0, bPack, index, lenMsg);
                index += lenMsg;
            }

            if (!remote) {
                send(bPack);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call starts its own thread, so the caller never blocks on the socket. Any write error
     * stops the reader and marks the server stopped through cancelReceiveThread.
     */
    private void send(final byte bytesToSend[]) {
        Thread th = new Thread() {
            public void run() {
                try {
                    app.socketOperator.out.write(bytesToSend);
                } catch (Exception e) {
                    cancelReceiveThread();
                }
            }
        };
        th.start();
    }

    /**
     * Appends len bytes of fullbyte to receive_byte, then removes every complete frame from the
     * front: a two-byte length (command plus payload), one command byte, then the payload. A null
     * buffer makes the length read throw, and the catch starts a fresh buffer. Frames are
     * processed in arrival order, and a trailing partial frame stays buffered for the next call.
     */
    private void unpack(int len, byte fullbyte[]) {
        boolean lflag = true;
        try {
            if (receive_byte.length > 0) {
                int first_offset = receive_byte.length;
                byte tmp[] = receive_byte;
                receive_byte = new byte[first_offset + len];
                System.arraycopy(tmp, 0, receive_byte, 0, tmp.length);
                System.arraycopy(fullbyte, 0, receive_byte, first_offset, len);
            } else {
                receive_byte = new byte[len];
                System.arraycopy(fullbyte, 0, receive_byte, 0, len);
            }
        } catch (Exception e) {
            receive_byte = new byte[len];
            System.arraycopy(fullbyte, 0, receive_byte, 0, len);
        }

        while (lflag) {
            int iBStart = 0;
            byte[] pData;
            try {
                // Example: buffer 0,5,7,a,b,c,d gives lenMsg 5, reduced to 4 payload bytes after
                // command 7. Since 4 <= 7 - 3, the whole buffer is one frame and the buffer is
                // cleared.
                int lenHigh = receive_byte[iBStart] & 0xff;
                int lenLow = receive_byte[iBStart + 1] & 0xff;
                int lenMsg = (lenHigh * 256) + lenLow;
                lenMsg--;
                // The 3 covers the length field and the command byte. If the payload has not fully
                // arrived, the loop stops and the bytes wait. A one-byte buffer makes the second
                // length read throw, which also ends the loop with the byte kept.
                if (lenMsg <= receive_byte.length - 3) {
                    iBStart += 2;
                    int frameCmd = receive_byte[iBStart] & 0xff;
                    iBStart += 1;
                    pData = new byte[lenMsg];
                    System.arraycopy(receive_byte, iBStart, pData, 0, lenMsg);
                    iBStart += lenMsg;
                    if (iBStart == receive_byte.length) {
                        receive_byte = null;

                        process(pData, frameCmd);
                        break;
                    }

                    // The remaining bytes move to a new buffer before this frame is processed, so
                    // the next pass reads from offset 0.
                    int rlen = receive_byte.length;
                    if (rlen > iBStart) {
                        int diff = rlen - iBStart;
                        byte[] bTemp = new byte[diff];
                        System.arraycopy(receive_byte, iBStart, bTemp, 0, diff);
                        receive_byte = bTemp;
                    }
                    process(pData, frameCmd);
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Turns one frame payload into text by its frame command, then splits it on ';' into records.
     * Commands 4, 5 and 6 are plain text, and 9 and 11 leave rcmd empty so no record is found.
     * Command 7 is decompressed by Compress, and all others are decrypted when app.encrypt is set.
     */
    private void process(byte[] received, int cmd) {
        String rcmd = "";
        switch (cmd) {

            case 4:
                try {
                    rcmd = null;
                    rcmd = new String(received, MyApplication.Language);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 5:
                try {
                    // Frame command 5 also clears app.startCrypt before its text is decoded.
                    app.startCrypt = false;
                    rcmd = null;
                    rcmd = new String(received, MyApplication.Language);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    rcmd = null;
                    rcmd = new String(received, MyApplication.Language);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 9:
            case 11:
                break;
            case 7:
                try {
                    rcmd = null;

                    Compress compress = new Compress();
                    byte[] result = compress.dCompress(received);
                    rcmd = new String(result, MyApplication.Language);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (DataFormatException e) {
                    // A corrupt payload carries no records.
                    e.printStackTrace();
                    return;
                }
                break;

            default:
                try {
                    if (app.encrypt) {
                        rcmd = null;
                        try {
                            rcmd = new String(app.decryptData(received), MyApplication.Language);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        rcmd = new String(received, MyApplication.Language);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }

        int pos = 0;
        int index = 0;
        short char_cmd;
        //This loop is to separate message using one character ";" 
        while ((index = rcmd.indexOf(";", pos)) != -1) {
            // Each record is a command character followed by its value; text after the last ';' is
            // dropped. Unescaping reverses Pack: '^' goes back to '<D<' first, then '>H>' to ';',
            // then '>Z>' to '^'. Doing '>Z>' first would turn literal carets into delimiters.
            // Example: a record whose first char has code 2 and rest "bob^x" dispatches code 2
            // with value "bob<D<x".
            String record = rcmd.substring(pos, index);
            char_cmd = (short) record.charAt(0);
            String value = record.substring(1, record.length());
            String unescaped = value.replaceAll("\\^", "<D<")
                    .replaceAll(">H>", ";")
                    .replaceAll(">Z>", "\\^");
            process(char_cmd, unescaped);
            pos = index + 1;
        }

    }

    /**
     * Reader thread shaped as execute, doInBackground and onPostExecute, all of which run on the
     * new thread; flag and the interrupt status are its two stop signals.
     */
    private class MessageReceive extends Thread {
        public boolean flag = true;

        public MessageReceive() {
            super();
        }

        public void execute() {
            this.start();
        }

        @Override
        public void run() {
            short value = doInBackground();
            onPostExecute(value);
        }

        /**
         * Blocks for one byte, then takes whatever else is already available, so each pass hands
         * unpack a chunk that may hold part of a frame or several frames. Bytes read while
         * app.authentication is false are discarded.
         */
        protected short doInBackground() {
            short ret = 0;
            while (flag && !isInterrupted()) {
                try {
                    // When a socket read timeout is set, it surfaces as SocketTimeoutException,
                    // which is ignored, so the loop just checks flag and the interrupt status
                    // again.
                    int firstByte = app.socketOperator.in.read();
                    // read() returns -1 only at end of stream, which returns serverShutDown, so
                    // onPostExecute calls serverStopped. A reset connection does the same (see
                    // the IOException catch).
                    if (firstByte != -1) {
                        // With nothing more available yet, the first byte goes on alone, and
                        // unpack keeps it until the rest of its frame arrives.
                        byte[] remaingByte = new byte[app.socketOperator.in.available()];
                        if (!isInterrupted()) {
                            // read may return fewer bytes than available() reported, so len, not
                            // the array size, sets how much is copied.
                            int len = app.socketOperator.in.read(remaingByte);
                            len += 1;
                            byte[] bytes = new byte[len];
                            bytes[0] = (byte)firstByte;
                            System.arraycopy(remaingByte, 0, bytes, 1, len -1 );
                            if (app.authentication) {
                                unpack(len, bytes);
                            }
                            // If the thread is interrupted here, sleep throws and clears the
                            // interrupt status, so the InterruptedException catch finds
                            // isInterrupted false and ends the loop through flag.
                            Thread.sleep(10);
                        }
                    } else {
                        flag = false;
                        ret = serverShutDown;
                        break;
                    }
                } catch (SocketTimeoutException e1) {
                    // do nothing
                } catch (IOException e) {
                    // A reset connection stops the server like end of stream. When the app closed
                    // the socket itself it cleared app.authentication first, and ret stays 0, so
                    // onPostExecute does nothing.
                    e.printStackTrace();
                    if (!isInterrupted()) {
                        flag = false;
                        if (app.authentication) {
                            ret = serverShutDown;
                        }
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (!isInterrupted()) {
                        flag = false;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Other exceptions end the loop with ret 0, so onPostExecute does not call
                    // serverStopped.
                    if (!isInterrupted()) {
                        e.printStackTrace();
                        flag = false;
                    } else {
                        break;
                    }
                }
            }
            return ret;
        }

        private void onPostExecute(final short value) {
            // Runs on the reader thread itself; serverStopped calls stopread on this same thread,
            // which is already leaving its loop.
            if (value == serverShutDown) {
                serverStopped();
            }
        }
    }

    /**
     * Lets a bound component call public methods such as Pack, PackWithLS or send directly on this
     * instance.
     */
    public class ServiceBinder extends Binder {
        public OmChatService getService() {
            return OmChatService.this;
        }
    }
}
