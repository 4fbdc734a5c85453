package privalia.outlookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import adapter.ChatUsersAdapter;
import control.Indicator;
import control.MessageIndicator;

/** The one-to-one chat jobs on a phone and a tablet, signed in as alice with other users online as Peers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        host.server(false);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The chat list's row of the chat with the given key. */
    private View chatRow(String key) {
        for (ListView list : host.views(ListView.class)) {
            for (int i = 0; list.getAdapter() instanceof ChatUsersAdapter && i < list.getChildCount(); i++) {
                if (key.equals(list.getChildAt(i).getTag(R.id.chatusers_name))) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no chat " + key + " on " + host.screen());
    }

    private void tapChat(String key) {
        View row = chatRow(key);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.indexOfChild(row), 0);
        host.later(100);
    }

    /** Texts shown in a view and its children, each followed by '|'. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private Notification notification(String title) {
        return shadowOf(host.app().nmgr).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null);
    }

    private void send(String text) {
        host.views(EditText.class).get(0).setText(text);
        host.click("Send");
    }

    private MessageIndicator chatIcon() {
        return host.views(MessageIndicator.class).get(0);
    }

    /** Taps the arrow left of the message box and returns the row of buttons it shows. */
    private ViewGroup toolbarButtons() {
        for (ImageView arrow : host.views(ImageView.class)) {
            if (arrow.getParent() instanceof panel.ToolBar) {
                arrow.performClick();
                return (ViewGroup) ((ViewGroup) arrow.getParent()).getChildAt(3);
            }
        }
        throw new AssertionError("no toolbar on " + host.screen());
    }

    private boolean shows(String text) {
        return host.screen().contains(text);
    }

    @Test
    public void opensChatFromUserListAndSendsAndReceives() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
            assertTrue(host.top() instanceof Activity_Chats);
            send("hello bob");
            bob.await("\u0001hello bob^0_1^");
            assertTrue(host.screen(), shows("Me ") && shows("hello bob"));
            bob.send(2, "K1", "\u0001hi alice^0_2^");
            host.waitFor("the reply", 10, () -> shows("hi alice"));
            String longText = "long".repeat(8300); // its record ends past char 32767
            bob.send(2, "K1", "\u0001" + longText + "^0_2^");
            host.waitFor("the long reply", 10, () -> shows(longText));
        }
    }

    @Test
    public void messageWhileAwayNotifiesCountsAndOpensFromNotification() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            MessageIndicator icon = chatIcon();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.top()); // Home
            bob.send(2, "K1", "\u0001first^0_2^");
            host.waitFor("a notification", 10, () -> notification("From Bob") != null);
            assertEquals("first", notification("From Bob").extras.getString(Notification.EXTRA_TEXT));
            bob.send(2, "K1", "\u0001second^0_2^");
            host.waitFor("a count", 10, () -> "2 Message Received".equals(
                    notification("From Bob").extras.getString(Notification.EXTRA_TEXT)));
            assertEquals("1", icon.messageCount.trim());
            notification("From Bob").contentIntent.send();
            host.later(100);
            assertTrue(host.screen(), host.top() instanceof Activity_Chats && shows("first") && shows("second"));
            assertNull(notification("From Bob"));
            assertEquals(0, host.app().getChatWindowCount());
            assertEquals(0, host.app().getDataBaseAdapter().readAllUnReadMessageFrom(bob.key).getCount());
        }
    }

    @Test
    public void chatListShowsOpenChatsAndSwitches() throws Exception {
        try (Peer bob = new Peer("bob", "bob123"); Peer carol = new Peer("carol", "carol123")) {
            host.signIn("alice", "alice123");
            chatIcon().performClick();
            host.pump();
            assertTrue(host.screen(), host.top() instanceof Activity_Chats && shows("No Chats"));
            host.views(Indicator.class).get(0).performClick(); // the back arrow
            host.pump();
            bob.send(2, "K1", "\u0001from bob^0_2^");
            carol.send(2, "K1", "\u0001from carol^0_3^");
            host.waitFor("two unread chats", 10, () -> chatIcon().messageCount.trim().equals("2"));
            chatIcon().performClick();
            host.pump();
            assertEquals(2, ((ListView) chatRow(bob.key).getParent()).getChildCount());
            assertTrue(texts(chatRow(bob.key)), texts(chatRow(bob.key)).startsWith("Bob|from bob|"));
            assertTrue(texts(chatRow(carol.key)).endsWith("|1|"));
            tapChat(carol.key);
            assertTrue(host.screen(), shows("Carol") && shows("from carol") && !shows("from bob"));
            chatIcon().performClick(); // jumps to the one chat left unread
            host.pump();
            assertTrue(host.screen(), shows("from bob"));
        }
    }

    @Test
    public void buzzBothWaysVibrates() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
            ShadowVibrator vibrator = shadowOf((Vibrator) host.app().getSystemService(Context.VIBRATOR_SERVICE));
            toolbarButtons().getChildAt(0).performClick();
            bob.await("N^0_1");
            assertEquals(500, vibrator.getMilliseconds());
            ShadowVibrator.reset();
            bob.send(2, "K1", "N^0_2");
            host.waitFor("the buzz", 10, () -> host.screen().split("BUZZ").length == 3);
            assertEquals(500, vibrator.getMilliseconds());
        }
    }

    @Test
    public void typingShowsBothWays() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
            host.views(EditText.class).get(0).setText("hello");
            bob.await("20_1");
            bob.send(2, "K1", "20_2");
            host.waitFor("the typing line", 10, () -> shows(" Bob is typing message ."));
            host.later(2000);
            assertFalse(host.screen(), shows("is typing"));
        }
    }

    @Test
    public void emoticonFromPopupIsSentAsTextAndDrawn() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
            host.views(EditText.class).get(0).setText("hi");
            toolbarButtons().getChildAt(1).performClick();
            GridView grid = (GridView) shadowOf(host.app()).getLatestPopupWindow().getContentView();
            View smiley = grid.getAdapter().getView(0, null, grid);
            grid.performItemClick(smiley, 0, 0);
            String tag = smiley.getTag().toString();
            host.click("Send");
            bob.await("\u0001hi " + tag.substring(2, tag.length() - 2) + "^0_1^");
            boolean drawn = false;
            for (TextView t : host.views(TextView.class)) {
                drawn |= t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0,
                        t.getText().length(), ImageSpan.class).length == 1;
            }
            assertTrue(host.screen(), drawn);
        }
    }

    @Test
    public void longPressCopiesMessage() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
            send("copy me");
            ListView list = host.views(ListView.class).get(0); // the messages
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0,
                    list.getAdapter().getItemId(0));
            assertEquals("Message Copied.", ShadowToast.getTextOfLatestToast());
            ClipboardManager clipboard = (ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("copy me", clipboard.getText().toString());
        }
    }

    @Test
    public void messageToOfflineUserReachesHimAtNextLogin() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
        }
        host.waitFor("bob offline", 10, () -> "Bob went to Offline.".equals(ShadowToast.getTextOfLatestToast()));
        send("see you later");
        assertTrue(host.screen(), shows("OfflineMsg:"));
        host.settle(300);
        try (Peer bob = new Peer("bob", "bob123")) {
            String record = bob.await("<Offline Message From Alice\n");
            assertTrue(record, record.contains("\nsee you later^0_1^alice^0_1^Alice^"));
        }
    }

    @Test
    public void closeDeletesHistoryAndCloseAllClearsEveryChat() throws Exception {
        try (Peer bob = new Peer("bob", "bob123"); Peer carol = new Peer("carol", "carol123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
            send("bye bob");
            host.menu("Close");
            assertTrue(host.screen(), host.top() instanceof ActivityUserlist);
            assertEquals(0, host.app().getDataBaseAdapter().readAllMessageFrom(bob.key).getCount());
            assertTrue(host.app().chatUsersMap.isEmpty());
            bob.send(2, "K1", "\u0001again^0_2^");
            carol.send(2, "K1", "\u0001hello^0_3^");
            host.waitFor("two chats", 10, () -> host.app().chatUsersMap.size() == 2);
            chatIcon().performClick();
            host.pump();
            host.menu("Close all Windows");
            assertTrue(host.screen(), host.top() instanceof ActivityUserlist);
            assertTrue(host.app().chatUsersMap.isEmpty());
            assertEquals(0, host.app().getDataBaseAdapter().readAllMessageFrom(carol.key).getCount());
            assertEquals("", chatIcon().messageCount.trim());
        }
    }

    // On a tablet the chats open in the right-hand pane of the user list.

    private boolean paneShows(String text) {
        return texts(host.top().findViewById(R.id.fragment_chats)).contains(text);
    }

    /** The chat pane's chat icon (the user list has the first). */
    private void tapChatIcon() {
        host.views(MessageIndicator.class).get(1).performClick();
        host.later(100);
    }

    /** The chat pane's clear icon (ChatActivity gives it id 11). */
    private void tapClearIcon() {
        for (Indicator icon : host.views(Indicator.class)) {
            if (icon.getId() == 11) {
                icon.performClick();
                host.later(100);
                return;
            }
        }
        throw new AssertionError("no clear icon on " + host.screen());
    }

    @Test
    @Config(qualifiers = "large")
    public void chatOpensInRightPaneAndSendsAndReceives() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            assertTrue(host.screen(), paneShows("No Chats"));
            host.openChat(bob.key);
            host.views(EditText.class).get(1).setText("hello bob");
            host.click("Send");
            bob.await("\u0001hello bob^0_1^");
            assertTrue(host.screen(), paneShows("Bob|") && paneShows("hello bob") && !paneShows("No Chats"));
            bob.send(2, "K1", "\u0001hi alice^0_2^");
            host.waitFor("the reply", 10, () -> paneShows("hi alice"));
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void notificationOpensTheChatInThePane() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            Activity first = host.top();
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
            bob.send(2, "K1", "\u0001while away^0_2^");
            host.waitFor("a notification", 10, () -> notification("From Bob") != null);
            notification("From Bob").contentIntent.send();
            host.later(100);
            assertTrue(host.screen(), host.top() != first && paneShows("while away"));
            assertEquals(0, host.app().getChatWindowCount());
            assertEquals(0, host.app().getDataBaseAdapter().readAllUnReadMessageFrom(bob.key).getCount());
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void chatListSwitchesAndClearIconClosesChats() throws Exception {
        try (Peer bob = new Peer("bob", "bob123"); Peer carol = new Peer("carol", "carol123")) {
            host.signIn("alice", "alice123");
            host.openChat(bob.key);
            carol.send(2, "K1", "\u0001from carol^0_3^");
            host.waitFor("the unread count", 10,
                    () -> host.views(MessageIndicator.class).get(1).messageCount.trim().equals("1"));
            tapChatIcon(); // jumps to the one unread chat
            assertTrue(host.screen(), paneShows("Carol|") && paneShows("from carol"));
            bob.send(2, "K1", "\u0001from bob^0_2^");
            host.waitFor("bob's message", 10, () -> host.app().getChatWindowCount() == 1);
            tapClearIcon();
            assertEquals(0, host.app().getDataBaseAdapter().readAllMessageFrom(carol.key).getCount());
            assertEquals(1, ((ListView) chatRow(bob.key).getParent()).getChildCount());
            assertTrue(texts(chatRow(bob.key)).matches("Bob\\|from bob\\|.*\\|1\\|"));
            tapChat(bob.key);
            assertTrue(host.screen(), paneShows("from bob") && !paneShows("from carol"));
            tapChatIcon(); // back to the list
            tapClearIcon(); // closes all
            assertTrue(host.app().chatUsersMap.isEmpty());
            assertTrue(host.screen(), paneShows("No Chats"));
        }
    }
}
