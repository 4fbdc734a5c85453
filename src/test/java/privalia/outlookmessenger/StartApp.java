package privalia.outlookmessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): Robolectric hosts the app from its launcher activity, signs in
 * to the chat server named by -Dserver (the stub in stubs/, started apart) as -Duser/-Dpassword,
 * and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        Host host = new Host();
        host.launch();
        System.out.println(host.screen());
        if (host.top() instanceof LoginActivity) {
            host.logIn(System.getProperty("server", "127.0.0.1"), System.getProperty("user", "alice"),
                    System.getProperty("password", "alice123"));
            host.settle(3000);
        }
        System.out.println(host.screen());
        host.close();
    }
}
