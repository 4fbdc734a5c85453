package privalia.outlookmessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import service.OmChatService;
import stub.ChatServer;

/**
 * The Android host's part under Robolectric, for the tests and the start command: it launches the
 * app's activities that the app starts (delivering their results back), creates OmChatService
 * when the app starts or binds it and destroys it when the app stops it. The main looper runs
 * only inside pump().
 */
public class Host {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final ShadowApplication shadowApp;
    private final MyApplication app;
    private ServiceController<OmChatService> service;
    private boolean serviceCreated;
    private int boundSeen;
    private long clock = System.currentTimeMillis();
    private final List<ChatServer> servers = new ArrayList<>();

    public Host() {
        app = (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        newService();
    }

    public MyApplication app() {
        return app;
    }

    /** Starts the launcher activity and lets the app settle. */
    public ActivityUserlist launch() {
        return launch(new Intent(app, ActivityUserlist.class));
    }

    public ActivityUserlist launch(Intent intent) {
        open(ActivityUserlist.class, intent, -1);
        pump();
        return (ActivityUserlist) stack.get(0).get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public OmChatService service() {
        return serviceCreated ? service.get() : null;
    }

    /**
     * Runs the main looper, its clock following real time, and does the host's work until nothing
     * is left to do.
     */
    public void pump() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock));
        clock = now;
        for (int round = 0; round < 20; round++) {
            boolean busy = services();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= services() | activities();
            if (!busy) {
                return;
            }
        }
    }

    /** Pumps until the condition holds, failing after the given seconds. */
    public void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work run for a while, then pumps. */
    public void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Closes the activities from the top down, as when the user leaves the app. */
    public void leave() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            startIntents.remove(stack.size());
            requestCodes.remove(stack.size());
            top.pause().stop().destroy();
        }
    }

    /**
     * Stops the stub servers this host started and, once a signed-in app has seen that, closes the
     * activities and the service. (Robolectric would still hand broadcasts queued before a
     * receiver was unregistered to that receiver; a device drops them.)
     */
    public void close() {
        try {
            boolean signedIn = !servers.isEmpty() && app.authentication && serviceCreated;
            servers.forEach(ChatServer::stop);
            if (signedIn) {
                waitFor("the app to see the server stop", 10, () -> !serviceCreated);
            }
            pump();
            leave();
            if (serviceCreated) {
                service.destroy();
                serviceCreated = false;
            }
        } finally {
            servers.forEach(ChatServer::stop);
        }
    }

    private void newService() {
        service = Robolectric.buildService(OmChatService.class);
        serviceCreated = false;
        shadowApp.setComponentNameAndServiceForBindService(
                new ComponentName(app, OmChatService.class), service.get().onBind(null));
    }

    private boolean services() {
        boolean busy = false;
        Intent started;
        while ((started = shadowApp.getNextStartedService()) != null) {
            if (!serviceCreated) {
                service.create();
                serviceCreated = true;
            }
            service.withIntent(started).startCommand(0, 0);
            busy = true;
        }
        int bound = shadowApp.getBoundServiceConnections().size();
        if (bound > boundSeen && !serviceCreated) {
            service.create();
            serviceCreated = true;
            busy = true;
        }
        boundSeen = bound;
        if (shadowApp.getNextStoppedService() != null && serviceCreated) {
            service.destroy();
            newService();
            busy = true;
        }
        return busy;
    }

    private boolean activities() {
        boolean busy = false;
        Intent next;
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            try {
                open(Class.forName(component.getClassName()).asSubclass(Activity.class), next,
                        forResult == null ? -1 : forResult.requestCode);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                finish(i);
                busy = true;
            }
        }
        return busy;
    }

    private <T extends Activity> void open(Class<T> type, Intent intent, int requestCode) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        startIntents.add(intent);
        requestCodes.add(requestCode);
        if (below != null) {
            below.stop();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> gone = stack.remove(index);
        Intent intent = startIntents.remove(index);
        int requestCode = requestCodes.remove(index);
        boolean wasTop = index == stack.size();
        gone.pause();
        if (wasTop && index > 0) {
            ActivityController<? extends Activity> below = stack.get(index - 1);
            ShadowActivity shadow = shadowOf(gone.get());
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            below.start().resume();
        }
        gone.stop().destroy();
    }

    /** The texts the top activity shows, one visible view a line. */
    public String screen() {
        Activity top = top();
        if (top == null) {
            return "(no activity)";
        }
        StringBuilder text = new StringBuilder(top.getClass().getSimpleName()).append(":\n");
        collect(top.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() > 0) {
                text.append("  ").append(shown.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** Every view of the given type under the top activity, in layout order. */
    public <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        find(top().getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), type, found);
            }
        }
    }

    /** Clicks the visible view of the top activity that shows the given text. */
    public void click(String label) {
        for (TextView view : views(TextView.class)) {
            if (view.isShown() && view.getText().toString().equals(label)) {
                view.performClick();
                pump();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" on " + screen());
    }

    /** Runs at once the main looper's work due within the given time. */
    public void later(int millis) {
        pump();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        pump();
    }

    /** Launches the app and signs in to the stub server through the login screen. */
    public void signIn(String user, String password) {
        launch();
        logIn("127.0.0.1", user, password);
        waitFor("the user list", 20, () -> top() instanceof ActivityUserlist);
    }

    /** Taps the user with the given key in the user list. */
    public void openChat(String key) {
        waitFor(key + " in the list", 10, () -> row(key) != null);
        android.widget.ExpandableListView list = views(android.widget.ExpandableListView.class).get(0);
        View row = row(key);
        list.performItemClick(row, list.getPositionForView(row), 0);
        later(100);
    }

    private View row(String key) {
        for (android.widget.ExpandableListView list : views(android.widget.ExpandableListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (key.equals(list.getChildAt(i).getTag(R.id.child_name))) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Selects the visible options-menu item of the top activity with the given title. */
    public void menu(String title) {
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(top());
        top().onCreateOptionsMenu(menu);
        top().onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
                top().onOptionsItemSelected(menu.getItem(i));
                pump();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Fills the login form of the top activity and taps LogIn. */
    public void logIn(String server, String user, String password) {
        List<android.widget.EditText> fields = views(android.widget.EditText.class);
        fields.get(0).setText(server);
        fields.get(1).setText(user);
        fields.get(2).setText(password);
        click("LogIn");
    }

    /** Starts the stub chat server on this machine with the accounts shipped in stubs/. */
    public ChatServer server(boolean encrypt) throws Exception {
        ChatServer server = new ChatServer(14221, "stubs/accounts.txt", encrypt);
        server.start();
        servers.add(server);
        return server;
    }
}
