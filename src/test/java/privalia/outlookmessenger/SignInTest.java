package privalia.outlookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
    }
}
