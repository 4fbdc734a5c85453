package privalia.outlookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Host host = new Host();
    private ChatServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            host.settle(300);
        }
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
    }

    @Test
    public void logInShowsTheUserList() throws Exception {
        server = Host.server(false);
        try (Peer bob = new Peer("bob", "bob123")) {
            host.launch();
            host.logIn("127.0.0.1", "alice", "alice123");
            host.waitFor("the user list", 20, () -> host.top() instanceof ActivityUserlist);
            assertEquals("Authentication Successful.", ShadowToast.getTextOfLatestToast());
            host.settle(1500);
            System.out.println(host.screen());
        }
    }
}
