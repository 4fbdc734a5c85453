/*
 * Robolectric tests that drive the app as alice against a stub ChatServer and scripted Peer
 * clients, covering group chats, announcements and offline messages. Each test starts the server
 * with host.server(false), signs alice in and steers the UI through the helpers, which click
 * views, tick rows in the user picker and poll the screen text. Peers stand in for the other
 * users: they send raw protocol lines to alice and await the lines her app sends. The host is
 * closed after every test, and the try-with-resources blocks close each Peer.
 */
package privalia.outlookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import control.Indicator;
import control.MessageIndicator;
import stub.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Font trailer sent after the group key on every group message; alice's own outgoing messages
     * are expected to carry the same trailer.
     */
    private static final String FONT = "^|Lucida Grande|14|";
    private final Host host = new Host();
    private ChatServer server;

    /**
     * Runs even when a test fails, so each test gets a fresh host and a fresh server.
     */
    @After
    public void tearDown() {
        host.close();
    }

    /** Taps the chat icon of the user list (phone). */
    private void openChats() {
        // Takes the first MessageIndicator in the view list as the user list's chat icon.
        host.views(MessageIndicator.class).get(0).performClick();
        host.pump();
    }

    /** Tablet: the chat pane's nav-bar icons, in layout order clear, info, add user, remove user. */
    private void tapIcon(int index) {
        // Works only in the large-screen layout, where the chat fragment sits in the same activity
        // as the user list; the index follows the order that collect finds the icons in.
        View pane = ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_chats).getView();
        List<Indicator> icons = new ArrayList<>();
        collect(pane, icons);
        icons.get(index).performClick();
        host.pump();
    }

    /**
     * Depth-first, children in index order, so the icons come out in layout order; the children of
     * an Indicator are not searched.
     */
    private static void collect(View view, List<Indicator> found) {
        if (view instanceof Indicator) {
            found.add((Indicator) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private void tapImage(int drawable) {
        for (ImageView view : host.views(ImageView.class)) {
            // Views without a drawable are skipped, because shadowOf needs a drawable to report
            // its resource id.
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable) {
                view.performClick();
                host.pump();
                return;
            }
        }
        // Fails the test when no clickable image matches, rather than letting it go on and time
        // out later.
        throw new AssertionError("no image " + drawable);
    }

    /** Ticks the named users in the open picker dialog and taps Ok. */
    private void pick(String... names) {
        AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown instanceof AlertDialog && ((AlertDialog) shown).getListView() != null) {
                // The last showing list dialog wins; if none is showing, dialog stays null and the
                // next line throws.
                dialog = (AlertDialog) shown; // the picker, not the user list's "Loading Users" dialog
            }
        }
        ListView list = dialog.getListView();
        // getChildAt sees only rows that have been laid out, so the list is given time to fill
        // before it is scanned.
        host.settle(700);
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A name that matches no laid-out row is skipped without an error; a name that
                // matches several rows ticks each one.
                if (((TextView) row.findViewById(R.id.userlistpicker_name)).getText().toString().equals(name)) {
                    list.performItemClick(row, i, 0);
                }
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    private void type(String text) {
        // Appends one character at a time, so each keystroke fires the field's text change; this
        // is what makes alice's app send the "S" typing signal the peers await.
        for (char c : text.toCharArray()) {
            host.views(EditText.class).get(0).append(String.valueOf(c));
        }
        host.click("Send");
    }

    private void shows(String text) {
        host.waitFor("\"" + text + "\"", 10, () -> host.screen().contains(text));
    }

    @Test
    public void addUsersStartsAGroup() throws Exception {
        server = host.server(false);
        try (Peer bob = new Peer("bob", "bob123"); Peer carol = new Peer("carol", "carol123")) {
            host.signIn("alice", "alice123");
            host.openChat("0_2");
            host.menu("Add");
            pick("Carol");
            // Bob receives a group invite from alice (0_1); its third '^' field is the new group
            // key, and that key must begin with alice's key followed by '_'.
            String gKey = bob.await("@0_1^0_1^").split("\\^")[2];
            assertTrue(gKey, gKey.startsWith("0_1_"));
            // Carol's copy of the invite lists the members alice and bob (0_1,0_2), then the
            // creator, the key and the group flag G.
            carol.await("@0_1,0_2^0_1^" + gKey + "^G^");
            shows("Group Users(2)");
        }
    }

    @Test
    public void groupMessagesAndTypingReachEveryMember() throws Exception {
        server = host.server(false);
        try (Peer bob = new Peer("bob", "bob123"); Peer carol = new Peer("carol", "carol123")) {
            host.signIn("alice", "alice123");
            // The key follows the same pattern: the creator's key (bob, 0_2), then '_' and a time.
            String gKey = "0_2_10:15:00AM";
            bob.send(2, "K1", "@0_2,0_3^0_2^" + gKey + "^G^");
            // Alice's app answers bob's invite with a '`' line carrying the group key and her key,
            // which the server relays to carol.
            carol.await("`" + gKey + "^0_1");
            bob.send(3, "1", ":hello group^0_2^" + gKey + FONT);
            host.settle(500);
            openChats();
            shows(" Bob\n  hello group");
            carol.send(3, "1;2", ":hi from carol^0_3^" + gKey + FONT);
            shows(" Carol\n  hi from carol");
            bob.send(3, "1;3", "S0_2^" + gKey);
            shows("Bob  is Typeing message");
            type("hello all");
            bob.await("S0_1^" + gKey);
            carol.await("S0_1^" + gKey);
            bob.await(":hello all^0_1^" + gKey + FONT);
            carol.await(":hello all^0_1^" + gKey + FONT);
            // A removal line that names alice (0_1) as the target and ends in ^O; the app shows an
            // alert naming Bob, and its Ok button takes alice back to the user list.
            bob.send(3, "1;3", "a0_1^0_2^" + gKey + "^O");
            host.waitFor("the removal alert", 10, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                    .getMessage().toString().equals("You are removed from Group Chat by the Following user Bob"));
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.pump();
            assertTrue(host.screen(), host.top() instanceof ActivityUserlist);
        }
    }

    @Test
    public void memberAddedWithASuffixGetsGroupMessages() throws Exception {
        server = host.server(false);
        try (Peer bob = new Peer("bob", "bob123"); Peer carol = new Peer("carol", "carol123")) {
            host.signIn("alice", "alice123");
            String gKey = "0_2_10:20:00AM";
            // Only bob and alice are in the member list, so the header shows one other group user.
            bob.send(2, "K1", "@0_2,0_1^0_2^" + gKey + "^G^");
            bob.send(3, "1", ":hello group^0_2^" + gKey + FONT);
            host.settle(500);
            openChats();
            shows("Group Users(1)");
            // Carol joins with her key followed by ":1"; the test checks that alice's next group
            // message still reaches her.
            carol.send(2, "K1", "`" + gKey + "^0_3:1");
            host.settle(500);
            type("welcome carol");
            carol.await(":welcome carol^0_1^" + gKey + FONT);
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void removeUsersLeaveAndNoBuzzInGroups() throws Exception {
        server = host.server(false);
        try (Peer bob = new Peer("bob", "bob123"); Peer carol = new Peer("carol", "carol123");
                Peer dave = new Peer("dave", "dave123")) {
            host.signIn("alice", "alice123");
            host.openChat("0_2");
            tapIcon(2);
            pick("Carol", "Dave");
            String gKey = bob.await("@0_1^0_1^").split("\\^")[2];
            shows("Group Users(3)");
            tapIcon(3);
            pick("Dave");
            for (Peer peer : new Peer[] {bob, carol, dave}) {
                // Removing dave (0_4) sends the same removal line, with alice as the remover and
                // ^O at the end, to all three peers, dave included.
                peer.await("a0_4^0_1^" + gKey + "^O");
            }
            shows("Group Users(2)");
            // Without the ^O flag and with carol naming herself, the line means carol left the
            // chat rather than was removed.
            carol.send(3, "1;2", "a0_3^0_3^" + gKey);
            shows("Carol has Left the Chat");
            tapImage(R.drawable.icon_arrow_down);
            tapImage(R.drawable.icon_buzz);
            assertEquals("Buzz not support in group chat.", ShadowToast.getTextOfLatestToast());
            tapIcon(0);
            // Tapping the first nav-bar icon makes alice's app send a leave line for alice, which
            // bob receives.
            assertEquals("a0_1^0_1^" + gKey, bob.await("a0_1^0_1^"));
            host.openChat("0_4"); // a one-to-one chat after the group: adding starts a new group
            tapIcon(2);
            pick("Carol");
            dave.await("@0_1^0_1^");
            carol.await("@0_1,0_4^0_1^");
        }
    }

    @Test
    public void announcementsReachOnlineAndOfflineUsers() throws Exception {
        server = host.server(false);
        // Sent before alice signs in, so it reaches her as an offline announcement at login.
        server.announce("Office closed Friday");
        host.signIn("alice", "alice123");
        host.settle(500);
        // With the activity paused, the second announcement raises a notification instead, and its
        // text counts both announcements.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.top());
        server.announce("Fire drill at noon");
        host.waitFor("the notification", 10, () -> announcement() != null);
        assertEquals("2 AnnounceMent Received", shadowOf(announcement()).getContentText().toString());
        announcement().contentIntent.send();
        host.pump();
        shows("Fire drill at noon");
        shows("Office closed Friday");
        shows("Announcement");
        // The announcement screen is read-only, so no Send button is shown.
        assertTrue(host.screen(), !host.screen().contains("Send"));
    }

    @Test
    public void offlineAnnouncementKeepsItsDateInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // A non-English default locale checks that the date shown with the announcement is still
        // formatted in English month words.
        Locale.setDefault(Locale.JAPAN);
        try {
            server = host.server(false);
            // The expected day is computed before the announcement is sent, in the same English
            // "dd MMM," pattern the screen is checked for.
            String day = new SimpleDateFormat("dd MMM,", Locale.ENGLISH).format(new Date());
            server.announce("Office closed Friday");
            host.signIn("alice", "alice123");
            host.settle(500);
            openChats();
            shows("Office closed Friday");
            assertTrue(host.screen(), host.screen().contains("Announcement " + day));
        } finally {
            // Restores the default locale so later tests in the same JVM are not affected.
            Locale.setDefault(locale);
        }
    }

    private Notification announcement() {
        // Returns null until the announcement notification is posted, so waitFor can keep polling.
        for (Notification note : shadowOf(host.app().nmgr).getAllNotifications()) {
            if ("From Announcement".equals(shadowOf(note).getContentTitle().toString())) {
                return note;
            }
        }
        return null;
    }

    @Test
    public void offlineMessagesAreShownAtLoginAsUnread() throws Exception {
        server = host.server(false);
        try (Peer bob = new Peer("bob", "bob123")) {
            // Type 17 addressed to alice's key and name: the offline message text, then bob's
            // details in '^'-separated fields.
            bob.send(17, "0_1_Alice", "<Offline Message From Bob\nPosted Date :01 02 2024 10:00 AM\nsee you"
                    + "^0_2^bob^0_2^Bob^^sales^peerhost");
            // Gives the stub time to store the message before alice signs in.
            host.settle(300);
            host.signIn("alice", "alice123");
            host.waitFor("the unread count", 10,
                    () -> host.views(MessageIndicator.class).get(0).messageCount.trim().equals("1"));
            openChats();
            shows("see you");
            shows("OfflineMsg:");
        }
    }
}
