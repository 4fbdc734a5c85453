package privalia.outlookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import control.EditBox;
import control.Indicator;
import control.MessageIndicator;
import control.SegmentControl;

import panel.Cell;

/** The user list, search, user info, partner presence and settings. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void listShowsGroupsAndFollowsPresenceStatusAndPersonalMessage() throws Exception {
        try (Peer bob = signIn()) {
            waitShows("Sales (1)");
            assertEquals(R.drawable.icon_user_men, icon("Bob"));
            try (Peer carol = new Peer("carol", "carol123")) {
                waitShows("Support (1)");
                assertEquals(R.drawable.icon_user_women, icon("Carol"));
                bob.send(6, "", "\u0006" + bob.key + "^B");
                waitShows("Bob (Busy)");
                assertEquals(R.drawable.icon_user_men_idle, icon("Bob (Busy)"));
                bob.send(6, "", "\u0006" + bob.key + "^on the road^C");
                waitShows("Bob (Busy) on the road");
            }
            host.waitFor("Carol gone", 10, () -> !host.screen().contains("Carol"));
        }
    }

    @Test
    public void searchMatchesTheStartOfTheNameAndClears() throws Exception {
        try (Peer bob = signIn(); Peer carol = new Peer("carol", "carol123")) {
            waitShows("Carol");
            host.views(Indicator.class).get(1).performClick();
            EditBox box = host.views(EditBox.class).get(0);
            assertTrue(box.isShown());
            box.setText("ca");
            step();
            assertTrue(host.screen(), host.screen().contains("Carol") && !host.screen().contains("Bob"));
            box.setText("ol");
            step();
            assertShows("No matching users found");
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 1, 1, 0));
            assertEquals("", box.getText().toString());
            step();
            assertTrue(host.screen(), host.screen().contains("Bob") && !host.screen().contains("No matching"));
            host.views(Indicator.class).get(1).performClick();
            step();
            assertFalse(box.isShown());
        }
    }

    @Test
    public void phoneLongPressViewInfoOffersCallSmsAndMail() throws Exception {
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        try (Peer bob = signIn()) {
            row("Bob").performLongClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(0);
            host.pump();
            assertTrue(host.screen(), host.top() instanceof UserInfoActivity);
            assertShows("bob");
            assertShows("Male");
            assertShows("sales");
            assertEquals("tel:555-0102", tap(row("Mobile")).getDataString());
            assertEquals("sms:555-0102", tap(((ViewGroup) row("Mobile")).getChildAt(1)).getDataString());
            Intent mail = tap(row("Email")).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletChatShowsInfoPopupAndPartnerStatus() throws Exception {
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        try (Peer bob = signIn()) {
            host.openChat("0_2");
            for (Indicator indicator : host.views(Indicator.class)) {
                if (indicator.getId() == 13) { // the chat's info icon
                    indicator.performClick();
                }
            }
            PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            String info = "\n" + texts(popup.getContentView());
            assertTrue(info, info.contains("\nbob\n") && info.contains("\nMale\n") && info.contains("\nsales\n"));
            assertEquals("tel:555-0102", tap((View) find(popup.getContentView(), "Mobile").getParent()).getDataString());
            bob.send(6, "", "\u0006" + bob.key + "^L");
            waitToast("Lunch");
        }
    }

    @Test
    public void openChatToastsThePartnersPresence() throws Exception {
        Peer bob = signIn();
        host.openChat("0_2");
        assertTrue(host.screen(), host.top() instanceof Activity_Chats);
        bob.send(6, "", "\u0006" + bob.key + "^B");
        waitToast("Busy");
        bob.send(6, "", "\u0006" + bob.key + "^");
        waitToast("Online");
        bob.close();
        waitToast("Bob went to Offline.");
        try (Peer again = new Peer("bob", "bob123")) {
            waitToast("Bob came to Online.");
        }
    }

    @Test
    public void settingShowOfflineUsersBringsAndHidesTheOfflineGroup() throws Exception {
        try (Peer bob = signIn()) {
            assertFalse(host.screen().contains("Offline Users"));
            overflow("Settings");
            host.click("Yes");
            back();
            waitShows("Offline Users (2)");
            assertEquals(R.drawable.icon_user_women_offline, icon("Carol"));
            shadowOf(host.top()).clickMenuItem(1);
            host.pump();
            host.click("No");
            back();
            host.waitFor("the offline group gone", 10, () -> !host.screen().contains("Offline Users"));
        }
    }

    @Test
    public void personalMessageIsSavedAndSentToTheOthers() throws Exception {
        try (Peer bob = signIn()) {
            overflow("Settings");
            ((View) label("- - - -").getParent()).performClick();
            step();
            EditBox box = host.views(EditBox.class).get(0);
            box.setText("on the road");
            host.top().getWindow().getDecorView().dispatchKeyEventPreIme(
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            back();
            assertEquals("\u00060_1^on the road^C", bob.await("\u0006"));
            overflow("Settings");
            assertShows("on the road");
            back();
            host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            waitToast("No Network");
            host.leave();
            host.launch(); // offline: the new screen has no service bound
            shadowOf(host.top()).clickMenuItem(1);
            host.pump();
            ((View) label("on the road").getParent()).performClick();
            step();
            host.views(EditBox.class).get(0).setText("at home");
            host.top().getWindow().getDecorView().dispatchKeyEventPreIme(
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            back();
            assertEquals("at home", host.app().getDataBaseAdapter().personalMsg);
        }
    }

    @Test
    public void tappingTheDisplayNameInSettingsOpensTheLoginScreen() throws Exception {
        try (Peer bob = signIn()) {
            overflow("Settings");
            host.views(Cell.class).get(0).performClick();
            host.pump();
            assertTrue(host.screen(), host.top() instanceof LoginActivity);
            assertEquals("alice", host.views(EditText.class).get(1).getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletVibrateOnBuzzFollowsTheSetting() throws Exception {
        Vibrator vibrator = (Vibrator) host.app().getSystemService(Context.VIBRATOR_SERVICE);
        try (Peer bob = signIn()) {
            overflow("Settings"); // segments: offline Yes, No, vibrate Yes, No
            host.views(SegmentControl.class).get(3).performClick();
            back();
            bob.send(2, "K1", "N^" + bob.key);
            host.waitFor("the buzz", 10, () -> host.app().getChatWindowCount() == 1);
            assertFalse(shadowOf(vibrator).isVibrating());
            overflow("Settings");
            host.views(SegmentControl.class).get(2).performClick();
            back();
            bob.send(2, "K1", "N^" + bob.key);
            host.waitFor("the vibration", 10, () -> shadowOf(vibrator).isVibrating());
        }
    }

    @Test
    public void clearChatHistoryEmptiesTheChats() throws Exception {
        try (Peer bob = signIn()) {
            bob.send(2, "K1", "\u0001hello^" + bob.key + "^");
            MessageIndicator badge = host.views(MessageIndicator.class).get(0);
            host.waitFor("the unread badge", 10, () -> badge.messageCount.trim().equals("1"));
            overflow("Settings");
            ((View) label("Clear Chat Messages").getParent()).performClick();
            assertEquals("Cleared.", ShadowToast.getTextOfLatestToast());
            back();
            assertEquals("", badge.messageCount);
            host.openChat("0_2");
            assertFalse(host.screen(), host.screen().contains("hello"));
        }
    }

    /** Starts the stub with bob online and signs alice in through the login screen. */
    private Peer signIn() throws Exception {
        host.server(false);
        Peer bob = new Peer("bob", "bob123");
        host.signIn("alice", "alice123");
        host.waitFor("Bob on the list", 20, () -> host.screen().contains("Bob"));
        return bob;
    }

    /** The top screen has a line showing exactly this text. */
    private boolean shows(String text) {
        return host.screen().contains("  " + text + "\n");
    }

    private void assertShows(String text) {
        assertTrue(host.screen(), shows(text));
    }

    private void waitShows(String text) {
        host.waitFor(text, 10, () -> step() && shows(text));
    }

    private void waitToast(String text) {
        host.waitFor("toast " + text, 10, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets 100 ms of the main looper's time pass (delayed posts, layout). */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.pump();
        return true;
    }

    private TextView label(String start) {
        for (TextView view : host.views(TextView.class)) {
            if (view.isShown() && view.getText().toString().startsWith(start)) {
                return view;
            }
        }
        throw new AssertionError("no " + start + " on " + host.screen());
    }

    private View row(String name) {
        return (View) label(name).getParent();
    }

    /** The drawable resource of the icon beside a user's name. */
    private int icon(String name) {
        ImageView image = row(name).findViewById(R.id.child_icon);
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Taps a view and returns the intent it starts outside the app. */
    private Intent tap(View view) {
        view.performClick();
        return shadowOf(host.app()).getNextStartedActivity();
    }

    /** Picks an item of the user list's overflow popup, which reports the pick after 200 ms. */
    private void overflow(String item) {
        host.views(Indicator.class).get(0).performClick();
        ListView list = (ListView) shadowOf(host.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        step();
        step();
        step();
    }

    private void back() {
        host.top().onBackPressed();
        host.pump();
    }

    private static TextView find(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
