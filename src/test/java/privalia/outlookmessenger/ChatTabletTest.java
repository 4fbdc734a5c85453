package privalia.outlookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static privalia.outlookmessenger.ChatTest.chatRow;
import static privalia.outlookmessenger.ChatTest.notification;
import static privalia.outlookmessenger.ChatTest.tapChat;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import control.Indicator;
import control.MessageIndicator;

/** The chat jobs on a tablet, where chats open in the right-hand pane of the user list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ChatTabletTest {

    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        host.server(false);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private boolean paneShows(String text) {
        return ChatTest.texts(host.top().findViewById(R.id.fragment_chats)).contains(text);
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
    public void notificationOpensTheChatInThePane() throws Exception {
        try (Peer bob = new Peer("bob", "bob123")) {
            host.signIn("alice", "alice123");
            Activity first = host.top();
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
            bob.send(2, "K1", "\u0001while away^0_2^");
            host.waitFor("a notification", 10, () -> notification(host, "From Bob") != null);
            notification(host, "From Bob").contentIntent.send();
            host.later(100);
            assertTrue(host.screen(), host.top() != first && paneShows("while away"));
            assertEquals(0, host.app().getChatWindowCount());
            assertEquals(0, host.app().getDataBaseAdapter().readAllUnReadMessageFrom(bob.key).getCount());
        }
    }

    @Test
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
            assertEquals(1, ((ListView) chatRow(host, bob.key).getParent()).getChildCount());
            assertTrue(ChatTest.texts(chatRow(host, bob.key)).matches("Bob\\|from bob\\|.*\\|1\\|"));
            tapChat(host, bob.key);
            assertTrue(host.screen(), paneShows("from bob") && !paneShows("from carol"));
            tapChatIcon(); // back to the list
            tapClearIcon(); // closes all
            assertTrue(host.app().chatUsersMap.isEmpty());
            assertTrue(host.screen(), paneShows("No Chats"));
        }
    }
}
