package privalia.outlookmessenger;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;

import fileoperations.FileStatus;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import service.Compress;
import stub.ChatServer;

/** File transfer: alice (the app) sends files to and receives files from bob (a Peer). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileTransferTest.WithStorage.class)
public class FileTransferTest {

    /** The app on a device whose external storage is mounted (Robolectric's default is removed). */
    public static class WithStorage extends MyApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    private final Host host = new Host();
    private ChatServer server;
    private Peer bob;

    @After
    public void tearDown() {
        host.close();
    }

    /** Signs alice in with bob online and opens her chat with bob. */
    private void openChatWithBob() throws Exception {
        server = host.server(false);
        bob = new Peer("bob", "bob123");
        host.signIn("alice", "alice123");
        host.openChat(bob.key);
    }


    /** Picks the file through the chat's file button and the chooser; returns bob's '$' offer. */
    private String[] sendFromChat(File file) throws Exception {
        for (ImageView icon : host.views(ImageView.class)) {
            int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
            if (res == R.drawable.icon_arrow_down || res == R.drawable.icon_filetransfer) {
                icon.performClick();
            }
        }
        host.pump();
        shadowOf(host.top()).receiveResult(host.app().getFileChooserIntent(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        host.pump();
        return bob.await("$").substring(1).split("\\^");
    }

    /** Bob's data connection: '$' as sender (after the stub's "r;"), '\'' as receiver. */
    private Socket data(char role, String fkey) throws Exception {
        Socket s = new Socket("127.0.0.1", 14221);
        s.setSoTimeout(15000);
        s.getOutputStream().write((role + bob.key.split("_")[1] + "|" + fkey).getBytes(ISO_8859_1));
        if (role == '$') {
            assertEquals("r;", new String(s.getInputStream().readNBytes(2), ISO_8859_1));
        }
        return s;
    }

    /** Bob offers a file whose wire bytes are sent (compress 1: File_Compress output); returns its fkey. */
    private String offer(String name, byte[] sent, int compress) throws Exception {
        String fkey = name.length() + "~" + bob.key + "0";
        bob.send(8, "1|2|" + fkey, "$" + bob.key + "^" + name + "^" + sent.length + "^" + fkey + "^" + compress);
        waitForScreen(name);
        return fkey;
    }

    private static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        Random random = new Random(seed);
        for (int i = 0; i < size; i++) {
            b[i] = (byte) ('a' + random.nextInt(16));
        }
        return b;
    }

    private void waitForScreen(String text) {
        host.waitFor(text, 20, () -> host.screen().contains(text));
    }

    /** Whether a sender's data thread still runs. */
    private static boolean senderRunning() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("SingleFileProcess$AsyncFileSend"));
    }

    @Test
    public void sendFile() throws Exception {
        openChatWithBob();
        File file = new File(host.app().getFilesDir(), "report.txt");
        byte[] content = bytes(3000, 1);
        Files.write(file.toPath(), content);
        String[] offer = sendFromChat(file);
        assertEquals("report.txt^3000", offer[1] + "^" + offer[2]);
        String fkey = offer[3];
        bob.send(2, "K1", "&" + fkey);
        try (Socket s = data('\'', fkey)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] got = new byte[content.length];
            for (int n = 0; n < got.length; ) {
                int len = in.readUnsignedShort();
                in.skipBytes(3);
                in.readFully(got, n, len);
                n += len;
                if (len == 1019) {
                    s.getOutputStream().write('y');
                }
            }
            assertArrayEquals(content, got);
        }
        host.waitFor("the sender to stop reading the closed connection", 10, () -> !senderRunning());
        bob.send(2, "K1", "_" + fkey);
        waitForScreen("Successfully Send.");
    }

    /** Sends a file from the chat and lets bob accept it; returns its fkey. */
    private String sendAccepted(String name) throws Exception {
        openChatWithBob();
        File file = new File(host.app().getFilesDir(), name);
        Files.write(file.toPath(), bytes(3000, 7));
        String fkey = sendFromChat(file)[3];
        bob.send(2, "K1", "&" + fkey);
        return fkey;
    }

    @Test
    public void sendFailsWhenTheReceiverGoesBeforeAnAck() throws Exception {
        try (Socket s = data('\'', sendAccepted("early.txt"))) {
            s.getInputStream().readNBytes(5 + 1019); // the first block; gone before its 'y'
        }
        waitForScreen("Failed.");
    }

    @Test
    public void sendFailsWhenTheDataConnectionEndsBeforeReady() throws Exception {
        String fkey = sendAccepted("never.txt");
        waitForScreen("Sending . . .");
        host.settle(300);
        // The stub drops a data connection that waits for its peer when another one for the same
        // transfer comes: alice's ends before any ready signal.
        try (Socket s = new Socket("127.0.0.1", 14221)) {
            s.getOutputStream().write(("$" + bob.key.split("_")[1] + "|" + fkey).getBytes(ISO_8859_1));
            waitForScreen("Failed.");
        }
    }

    @Test
    public void receiveAcceptAndOpen() throws Exception {
        openChatWithBob();
        byte[] content = bytes(150 * 1024, 2);
        byte[] sent = new Compress().File_Compress(content, content.length);
        String fkey = offer("big.txt", sent, 1);
        host.click("Accept");
        bob.await("&" + fkey);
        try (Socket s = data('$', fkey)) {
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            for (int pos = 0, no = 1; pos < sent.length; pos += 1019, no++) {
                int len = Math.min(1019, sent.length - pos);
                out.write(new byte[] {(byte) (len >> 8), (byte) len, (byte) (no >> 16), (byte) (no >> 8), (byte) no});
                out.write(sent, pos, len);
                if (len == 1019) {
                    assertEquals('y', in.read());
                }
            }
            bob.await("_" + fkey);
        }
        waitForScreen("Successfully Received.");
        File received = new File(host.app().path_receviedFile, "big.txt");
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
        for (Button b : host.views(Button.class)) {
            if (b.isShown() && b.getText().toString().equals("Open")) {
                b.performClick();
            }
        }
        Intent view = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(received), view.getData());
    }

    @Test
    public void corruptCompressedFileFails() throws Exception {
        openChatWithBob();
        byte[] sent = {5, 0, 0, 0, 'p', 'l', 'a', 'i', 'n'}; // flagged compressed, but no deflate stream
        String fkey = offer("plain.txt", sent, 1);
        host.click("Accept");
        bob.await("&" + fkey);
        try (Socket s = data('$', fkey)) {
            s.getOutputStream().write(new byte[] {0, (byte) sent.length, 0, 0, 1});
            s.getOutputStream().write(sent);
            waitForScreen("Failed.");
        }
        assertFalse(new File(host.app().path_receviedFile, "plain.txt").exists());
    }

    @Test
    public void acceptWithTheTransferGoneFailsTheRow() throws Exception {
        openChatWithBob();
        offer("old.txt", bytes(100, 7), 0);
        host.app().files.clear(); // no transfer in memory, as after a restart
        host.click("Accept");
        waitForScreen("Failed.");
    }

    @Test
    public void fileAnHourAfterAMessageKeepsItsTime() throws Exception {
        server = host.server(false);
        bob = new Peer("bob", "bob123");
        host.signIn("alice", "alice123");
        bob.send(2, "K1", "\u0001hi^0_2^");
        host.waitFor("bob's message", 10, () -> host.app().chatUsersMap.containsKey(bob.key));
        // bob's message came an hour ago, at this minute of that hour
        host.app().chatUsersMap.get(bob.key).getMessageDetail().time = System.currentTimeMillis() - 3600000;
        String fkey = "5~" + bob.key + "0";
        bob.send(8, "1|2|" + fkey, "$" + bob.key + "^late.txt^100^" + fkey + "^0");
        host.waitFor("the file row", 10, () -> fileRowTime(bob.key) != null);
        assertTrue(fileRowTime(bob.key) != 0);
    }

    private Long fileRowTime(String key) {
        try (Cursor rows = host.app().getDataBaseAdapter().readAllMessageFrom(key)) {
            while (rows.moveToNext()) {
                if (rows.getInt(rows.getColumnIndexOrThrow("type")) == 1) {
                    return rows.getLong(rows.getColumnIndexOrThrow("time"));
                }
            }
            return null;
        }
    }

    @Test
    public void cancelReceiveFromEitherSide() throws Exception {
        openChatWithBob();
        String fkey = offer("note.txt", bytes(3000, 3), 0);
        host.click("Cancel");
        bob.await("/" + fkey);
        waitForScreen("Canceled.");
        bob.send(2, "K1", "-" + offer("second.txt", bytes(3000, 4), 0));
        host.waitFor("the sender's cancel", 10, () -> host.screen().split("Canceled\\.").length == 3);
    }

    @Test
    public void deletedFileShowsNotFound() throws Exception {
        openChatWithBob();
        File file = new File(host.app().getFilesDir(), "gone.txt");
        Files.write(file.toPath(), bytes(500, 4));
        String fkey = sendFromChat(file)[3];
        bob.send(2, "K1", "/" + fkey);
        waitForScreen("Canceled.");
        assertTrue(file.delete());
        host.top().onBackPressed();
        host.pump();
        host.openChat(bob.key);
        assertTrue(host.screen(), host.screen().contains("gone.txt(Not Found)"));
    }

    @Test
    public void serverStopFailsEveryWaitingTransfer() throws Exception {
        openChatWithBob();
        offer("one.txt", bytes(100, 5), 0);
        offer("second.txt", bytes(100, 6), 0);
        server.stop();
        host.waitFor("the disconnect", 10, () -> host.service() == null);
        assertTrue(host.app().files.isEmpty());
        Cursor rows = host.app().getDataBaseAdapter().readAllMessageFrom(bob.key);
        int failed = 0;
        while (rows.moveToNext()) {
            failed += rows.getInt(rows.getColumnIndexOrThrow("status")) == FileStatus.FAILED.getvalue() ? 1 : 0;
        }
        rows.close();
        assertEquals(2, failed);
    }
}
