package privalia.outlookmessenger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A second user for the tests: a plain client of the chat server's wire protocol (no encryption)
 * that signs in, sends framed records and keeps every record it receives as code char + fields.
 */
public class Peer implements AutoCloseable {

    private final Socket socket;
    private final OutputStream out;
    private final InputStream in;
    private final List<String> records = new ArrayList<>();
    public final String key;

    public Peer(String user, String password) throws Exception {
        socket = new Socket("127.0.0.1", 14221);
        out = socket.getOutputStream();
        in = socket.getInputStream();
        String probe = "\u0002peerhost^K127.0.0.1^peer^^^^M^10:00 AM^6.0.53^F^^";
        write(probe.getBytes(StandardCharsets.ISO_8859_1));
        readRaw();
        write((probe + "^" + user + "^" + password).getBytes(StandardCharsets.ISO_8859_1));
        String reply = readRaw();
        if (reply.charAt(0) != 15) {
            throw new AssertionError("login of " + user + " refused");
        }
        key = reply.substring(1).split("\\^")[0];
        write(new byte[] {0, 0, 0, 3, 5, (byte) 0xA2, ';'});
        Thread reader = new Thread(this::readFrames);
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends one record (code char and '^'-separated fields) under the outer command to dest. */
    public void send(int outer, String dest, String record) throws Exception {
        byte[] d = dest.getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = (record + ";").getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = new byte[5 + d.length + body.length];
        frame[0] = (byte) (d.length >> 8);
        frame[1] = (byte) d.length;
        System.arraycopy(d, 0, frame, 2, d.length);
        frame[2 + d.length] = (byte) ((body.length + 1) >> 8);
        frame[3 + d.length] = (byte) (body.length + 1);
        frame[4 + d.length] = (byte) outer;
        System.arraycopy(body, 0, frame, 5 + d.length, body.length);
        write(frame);
    }

    /** Waits until a received record starts with the given text, and returns it. */
    public String await(String start) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            synchronized (records) {
                for (String record : records) {
                    if (record.startsWith(start)) {
                        return record;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no record starting with " + start + " in " + records);
    }

    private synchronized void write(byte[] bytes) throws Exception {
        out.write(bytes);
        out.flush();
    }

    private String readRaw() throws Exception {
        byte[] buffer = new byte[4096];
        int n = in.read(buffer);
        Thread.sleep(50);
        while (in.available() > 0) {
            n += in.read(buffer, n, buffer.length - n);
        }
        return new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
    }

    private void readFrames() {
        try {
            while (true) {
                int length = (in.read() << 8) | in.read();
                byte[] frame = in.readNBytes(length);
                String text = new String(frame, 1, frame.length - 1, StandardCharsets.ISO_8859_1);
                synchronized (records) {
                    for (String record : text.split(";")) {
                        records.add(record);
                    }
                }
            }
        } catch (Exception e) {
            // the connection ended
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
