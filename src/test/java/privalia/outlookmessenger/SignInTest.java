package privalia.outlookmessenger;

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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
        try (ServerSocket raw = new ServerSocket()) { // answers the probe, then the credentials
            raw.setReuseAddress(true);
            raw.bind(new InetSocketAddress(14221));
            new Thread(() -> {
                try {
                    for (String reply : new String[] {"\u000f1^0", null}) { // too few fields; closed
                        try (Socket s = raw.accept()) {
                            byte[] buffer = new byte[1024];
                            s.getInputStream().read(buffer);
                            s.getOutputStream().write(new byte[] {(byte) 0xa1, '0'});
                            s.getInputStream().read(buffer);
                            if (reply != null) {
                                s.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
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
        host.logIn("127.0.0.1", "alice", "alice123");
        host.waitFor("the user list", 20, () -> host.top() instanceof ActivityUserlist);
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
