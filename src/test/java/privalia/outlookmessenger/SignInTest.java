package privalia.outlookmessenger;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import database.DataBaseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ChatServer;


@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void firstStartOpensLoginAndChecksEmptyFields() {
        host.launch();
        assertTrue(host.screen(), host.top() instanceof LoginActivity);
        host.logIn("", "alice", "alice123");
        assertEquals("Server Host/IP is Empty", ShadowToast.getTextOfLatestToast());
        host.logIn("127.0.0.1", "", "alice123");
        assertEquals("UserName is Empty", ShadowToast.getTextOfLatestToast());
        host.logIn("127.0.0.1", "alice", "");
        assertEquals("Password is Empty", ShadowToast.getTextOfLatestToast());
        for (EditText field : host.views(EditText.class)) { // what the keyboard is told
            EditorInfo info = new EditorInfo();
            field.onCreateInputConnection(info);
            assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
        }
    }

    @Test
    public void logInShowsTheUserListAndSavesTheSettings() throws Exception {
        host.server(false);
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            assertEquals("Authentication Successful.", ShadowToast.getTextOfLatestToast());
            assertEquals("Online", shadowOf(shadowOf(host.app().nmgr).getNotification(0)).getContentText());
            host.waitFor("Bob on the list", 10, () -> host.screen().contains("Bob"));
            assertTrue(host.screen(), host.screen().contains("Sales (1)"));
            DataBaseAdapter db = host.app().getDataBaseAdapter();
            db.readSettings();
            assertEquals("127.0.0.1 alice alice123", db.serverAddress + " " + db.userName + " " + db.passWord);
        }
    }

    @Test
    public void logInWithEncryption() throws Exception {
        host.server(true);
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            assertTrue(host.app().encrypt);
            host.waitFor("Bob on the list", 10, () -> host.screen().contains("Bob"));
        }
    }

    @Test
    public void aHostWithNoServerOrAWrongPasswordShowsInfo() throws Exception {
        host.launch();
        host.logIn("127.0.0.1", "alice", "alice123");
        host.waitFor("the socket error", 20, () -> message() != null);
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(message().length() > 0);
        ShadowDialog.reset();
        host.server(false);
        host.logIn("127.0.0.1", "alice", "wrong");
        host.waitFor("the refusal", 20, () -> message() != null);
        assertEquals("Authentication Failed", message());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void aShortOrDroppedLoginReplyIsReportedAndLoginWorksAfter() throws Exception {
        try (ServerSocket raw = chatPort()) { // answers the probe, then the credentials
            new Thread(() -> {
                try {
                    for (String reply : new String[] {"\u000f1^0", null}) { // too few fields; closed
                        try (Socket s = raw.accept()) {
                            byte[] buffer = new byte[1024];
                            s.getInputStream().read(buffer);
                            s.getOutputStream().write(new byte[] {(byte) 0xa1, '0'});
                            s.getInputStream().read(buffer);
                            if (reply != null) {
                                s.getOutputStream().write(reply.getBytes(ISO_8859_1));
                                s.getInputStream().read(buffer);
                            }
                        }
                    }
                } catch (IOException e) {
                }
            }).start();
            host.launch();
            for (int i = 0; i < 2; i++) {
                ShadowDialog.reset();
                host.logIn("127.0.0.1", "alice", "alice123");
                host.waitFor("the report", 20, () -> alert() != null);
                assertTrue(host.top() instanceof LoginActivity);
                assertFalse(host.app().authentication);
            }
        }
        host.server(false);
        host.logIn("127.0.0.1", "alice", "alice123");
        host.waitFor("the user list", 20, () -> host.top() instanceof ActivityUserlist);
    }

    @Test
    public void startAgainKeepsTheSessionAndAfterExitSignsInBySelf() throws Exception {
        host.server(false);
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.leave();
            host.launch();
            assertTrue(host.screen(), host.top() instanceof ActivityUserlist);
            host.waitFor("Bob on the list", 10, () -> host.screen().contains("Bob"));
            shadowOf(host.top()).clickMenuItem(4); // Exit
            host.pump();
            assertEquals(null, host.top());
            host.launch();
            host.waitFor("the list without a login", 20, () -> host.screen().contains("Bob"));
            assertTrue(host.top() instanceof ActivityUserlist);
        }
    }

    @Test
    public void logOffEmptiesTheListAndOpensLoginWithoutPassword() throws Exception {
        host.server(false);
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.waitFor("Bob on the list", 10, () -> host.screen().contains("Bob"));
            shadowOf(host.top()).clickMenuItem(2); // LogOff
            host.waitFor("the login screen", 10, () -> host.top() instanceof LoginActivity);
            assertFalse(host.app().authentication);
            assertEquals("", host.views(EditText.class).get(2).getText().toString());
            assertEquals("alice", host.views(EditText.class).get(1).getText().toString());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        shadowOf(host.launch()).clickMenuItem(5);
        host.pump();
        TextView about = ShadowDialog.getLatestDialog().findViewById(R.id.about_textView);
        assertTrue(about.getText().toString(), about.getText().toString().startsWith("Chat Messenger for Android:\nVersion 6.0.53"));
    }

    @Test
    public void anotherLoginOfTheSameUserSignsTheFirstOut() throws Exception {
        host.server(false);
        host.signIn("alice", "alice123");
        try (Peer again = new Peer("alice", "alice123")) {
            host.waitFor("the alert", 10, () -> message() != null);
            assertEquals("Signed in from another location!", message());
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.waitFor("the login screen", 10, () -> host.top() instanceof LoginActivity);
        }
    }

    @Test
    public void serverGoneShowsServerStopped() throws Exception {
        ChatServer server = host.server(false);
        host.signIn("alice", "alice123");
        server.stop();
        host.waitFor("the alert", 10, () -> message() != null);
        assertEquals("Server Stopped. Try again Later.", message());
        assertFalse(host.app().authentication);
    }

    @Test
    public void loginFromTheMenuThenSigningInLeavesLogOffUsable() throws Exception {
        ChatServer server = host.server(false);
        host.signIn("alice", "alice123");
        server.stop();
        host.waitFor("the alert", 10, () -> message() != null);
        ActivityUserlist list = (ActivityUserlist) host.top();
        RoboMenu menu = new RoboMenu(list); // one menu for the activity's life, as on a device
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(2);
        assertEquals("Login", item.getTitle().toString());
        list.onOptionsItemSelected(item);
        host.pump();
        host.server(false);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the login screen", 10, () -> host.top() instanceof LoginActivity);
        try (Peer bob = new Peer("bob", "bob123")) {
            host.logIn("127.0.0.1", "alice", "alice123");
            host.waitFor("Bob on the list", 20, () -> host.screen().contains("Bob"));
        }
        list.onPrepareOptionsMenu(menu);
        assertEquals("LogOff", item.getTitle().toString());
        assertTrue(item.isEnabled());
        list.onOptionsItemSelected(item);
        host.waitFor("the login screen", 10, () -> host.top() instanceof LoginActivity);
    }

    @Test
    public void networkLostAndBackReconnects() throws Exception {
        host.server(false);
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            host.waitFor("the toast", 10, () -> "No Network".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(host.app().authentication);
            host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            host.waitFor("signed in again", 20, () -> host.app().authentication && host.screen().contains("Bob"));
        }
    }

    /** A user record (protocol.md section 4) of an online user with the given name and key. */
    private static String user(String name, String key) {
        return "PC^K10.0.0.9^" + name + "^" + name.toUpperCase() + "^sales^^M^10:07 AM^6.0.53^F^^^" + key + "^^";
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 3];
        f[0] = (byte) ((payload.length + 1) >> 8);
        f[1] = (byte) (payload.length + 1);
        f[2] = (byte) cmd;
        System.arraycopy(payload, 0, f, 3, payload.length);
        return f;
    }

    /** The chat port, for a server of the test's own. */
    private static ServerSocket chatPort() throws Exception {
        ServerSocket port = new ServerSocket();
        port.setReuseAddress(true);
        port.bind(new InetSocketAddress(14221));
        return port;
    }

    /**
     * Plays the chat server for one sign-in of alice (with encryption when asked, session key
     * "session") and returns her connection once her service has sent its first frame.
     */
    private Socket ownServer(ServerSocket port, boolean encrypt) throws Exception {
        FutureTask<Socket> login = new FutureTask<>(() -> {
            Socket s = port.accept();
            s.setTcpNoDelay(true);
            s.setSoTimeout(15000);
            s.getInputStream().read(new byte[4096]); // the probe
            s.getOutputStream().write(new byte[] {(byte) 0xA1, (byte) (encrypt ? 'E' : '0')});
            s.getInputStream().read(new byte[4096]); // the credentials
            s.getOutputStream().write(("\u000F0_1^0^0^0^^" + (encrypt ? "E^session" : "^")
                    + "^Alice^sales^F^^^^^^^^ ").getBytes(ISO_8859_1));
            s.getInputStream().readNBytes(7); // the service's first frame
            return s;
        });
        new Thread(login).start();
        host.signIn("alice", "alice123");
        host.waitFor("the service's first frame", 10, login::isDone);
        return login.get();
    }

    @Test
    public void framesInPiecesOrCorruptAndAResetConnection() throws Exception {
        try (ServerSocket port = chatPort(); Socket s = ownServer(port, false)) {
            byte[] list = frame(4, ("\r" + user("bob", "0_2") + ";").getBytes(ISO_8859_1));
            s.getOutputStream().write(list, 0, 1); // a first byte alone, the rest a little later
            Thread.sleep(300);
            s.getOutputStream().write(list, 1, list.length - 1);
            host.waitFor("Bob on the list", 10, () -> host.screen().contains("BOB"));
            // A compressed frame whose deflate stream breaks after a stored block: nothing of it
            // is taken, and the next frame still is.
            byte[] text = "\u0001from a broken frame^0_2^;".getBytes(ISO_8859_1);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            zipped.write(new byte[] {0, (byte) (text.length + 10), 0x78, 0x01, 0, (byte) text.length, 0,
                    (byte) ~text.length, (byte) 0xFF});
            zipped.write(text);
            zipped.write(7); // a block type that does not exist
            s.getOutputStream().write(frame(7, zipped.toByteArray()));
            s.getOutputStream().write(frame(4, "\u0001after it^0_2^;".getBytes(ISO_8859_1)));
            DataBaseAdapter db = host.app().getDataBaseAdapter();
            host.waitFor("the message after it", 10, () -> db.readAllMessageFrom("0_2").getCount() > 0);
            assertEquals(1, db.readAllMessageFrom("0_2").getCount());
            s.setSoLinger(true, 0);
            s.close(); // a reset, not an orderly end
            host.waitFor("the alert", 10, () -> message() != null);
            assertEquals("Server Stopped. Try again Later.", message());
            host.waitFor("the service to stop", 10, () -> host.service() == null);
        }
    }

    /** The next chat record alice sends, decrypted (a linked server's user has an lsdest first). */
    private String chatRecord(DataInputStream in) throws Exception {
        while (true) {
            byte[] dest = new byte[in.readUnsignedShort()];
            in.readFully(dest);
            byte[] body = new byte[in.readUnsignedShort() - 1];
            in.readUnsignedByte();
            in.readFully(body);
            int skip = dest[0] == 'L' ? 2 + ((body[0] & 0xff) << 8 | body[1] & 0xff) : 0;
            String text = new String(host.app().decryptData(Arrays.copyOfRange(body, skip, body.length)), ISO_8859_1);
            if (text.startsWith("\u0001")) {
                return text;
            }
        }
    }

    @Test
    public void encryptedMessagesKeepLettersBeyondAscii() throws Exception {
        try (ServerSocket port = chatPort(); Socket s = ownServer(port, true)) {
            s.getOutputStream().write(frame(4, ("\r" + user("bob", "0_2") + "\n" + user("carol", "3_7") + ";")
                    .getBytes(ISO_8859_1)));
            DataInputStream in = new DataInputStream(s.getInputStream());
            for (String key : new String[] {"0_2", "3_7"}) { // a user of this server, one of a linked one
                host.openChat(key);
                host.views(EditText.class).get(0).setText("Grüß dich");
                host.click("Send");
                assertEquals("\u0001Grüß dich^0_1^;", chatRecord(in));
                host.top().onBackPressed();
                host.pump();
            }
            s.close();
            host.waitFor("the app to see the server stop", 10, () -> host.service() == null);
        }
    }

    /** The latest alert shown, progress dialogs aside. */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static String message() {
        AlertDialog alert = alert();
        return alert == null ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
