/*
 * Stand-in for the chat server the app signs in to, written from the client's wire protocol
 * (login, user lists, relaying, offline store, file data pairing, announcements) for local runs
 * and tests.
 */
package stub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ChatServer {
    private static final Charset ISO = StandardCharsets.ISO_8859_1;
    // The client's built-in login password and fixed IV (MyApplication).
    private static final String BUILTIN_KEY = "raga";
    private static final String IV = "68856656e7736437";
    // Sender key and title of announcements typed at the stub.
    private static final String ANNOUNCER_KEY = "0_0";
    private static final String ANNOUNCE_TITLE = "Announcement";

    private final int port;
    private final boolean encrypt;
    private final String sessionKey = Long.toHexString(new SecureRandom().nextLong());
    private final List<Account> accounts = new ArrayList<>();
    // key -> session, from the success reply on; "online" only after the client's \xA2 frame.
    private final Map<String, Session> loggedIn = new HashMap<>();
    private final Map<String, Session> online = new LinkedHashMap<>();
    // key -> frames kept for the user's next login (inner 60, inner 53).
    private final Map<String, List<byte[]>> offlineMsgs = new HashMap<>();
    private final Map<String, List<byte[]>> offlineAnns = new HashMap<>();
    // fkey -> the data connection waiting for its peer.
    private final Map<String, DataEnd> waitingData = new HashMap<>();
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<>());
    private ServerSocket serverSocket;
    private Thread acceptThread;

    private static class Account {
        String key, user, password, display, group, gender, mail, phone, personalMsg = "";
    }

    private record DataEnd(Socket socket, boolean sender) {
    }

    /**
     * Accounts file: one account a line, fields separated by '|': user name, password, display
     * name, group, gender, then optional mail and phone. Blank lines and lines starting with '#'
     * are skipped; the n-th account gets the key 0_n.
     */
    public ChatServer(int port, String accountsPath, boolean encrypt) throws IOException {
        this.port = port;
        this.encrypt = encrypt;
        for (String line : Files.readAllLines(Paths.get(accountsPath), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Account a = new Account();
            a.key = "0_" + (accounts.size() + 1);
            a.user = f[0].trim();
            a.password = f[1].trim();
            a.display = f[2].trim();
            a.group = f[3].trim();
            a.gender = f[4].trim().isEmpty() ? "M" : f[4].trim();
            a.mail = f.length > 5 ? f[5].trim() : "";
            a.phone = f.length > 6 ? f[6].trim() : "";
            accounts.add(a);
        }
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        acceptThread = new Thread(() -> {
            try {
                while (true) {
                    Socket s = serverSocket.accept();
                    sockets.add(s);
                    Thread t = new Thread(() -> handle(s));
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // server socket closed
            }
        });
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the listening socket and every client and data connection. */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        for (Socket s : new ArrayList<>(sockets)) {
            close(s);
        }
    }

    /** Live announcement (inner 52) to everyone online; stored as inner 53 for everyone else. */
    public void announce(String text) {
        String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa", Locale.US).format(new Date());
        byte[] live = frame(4, "4" + join(text, date, ANNOUNCER_KEY, "", "", "A", ANNOUNCE_TITLE) + ";");
        byte[] stored = frame(4, "5" + join(text, "", "", ANNOUNCER_KEY, "", "", ANNOUNCE_TITLE,
                "", "", "", date, "A") + ";");
        synchronized (this) {
            for (Session s : online.values()) {
                s.send(live);
            }
            for (Account a : accounts) {
                if (!online.containsKey(a.key)) {
                    offlineAnns.computeIfAbsent(a.key, k -> new ArrayList<>()).add(stored);
                }
            }
        }
    }

    private void handle(Socket s) {
        try {
            byte[] first = readChunk(s.getInputStream());
            int b = first[0] & 0xff;
            if (b == 0x02 || b == 0xB6) {
                new Session(s).run();
                return;
            }
            if (b == '$' || b == '\'') {
                pairData(s, b == '$', new String(first, 1, first.length - 1, ISO).trim());
                return;
            }
        } catch (IOException e) {
        }
        close(s);
    }

    /** One client connection: login exchange, then framed messages until it closes. */
    private class Session {
        final Socket socket;
        final OutputStream out;
        Account account;
        String[] info; // fields 0-11 of the credentials string, unescaped
        boolean ended;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                send(new byte[]{(byte) 0xA1, (byte) (encrypt ? 'E' : '0')});
                byte[] p2 = readChunk(in);
                account = authenticate(p2);
                if (account == null) {
                    send(new byte[]{(byte) 0xA1, '0'});
                    return;
                }
                login();
                while (true) {
                    byte[] dest = new byte[in.readUnsignedShort()];
                    in.readFully(dest);
                    int bodyLen = in.readUnsignedShort();
                    int cmd = in.readUnsignedByte();
                    byte[] body = new byte[Math.max(0, bodyLen - 1)];
                    in.readFully(body);
                    dispatch(cmd, new String(dest, ISO), body);
                }
            } catch (IOException e) {
            } finally {
                end();
            }
        }

        Account authenticate(byte[] p2) {
            String[] f = new String(p2, 1, p2.length - 1, ISO).split("\\^", -1);
            if (f.length < 14) {
                return null;
            }
            info = new String[12];
            for (int i = 0; i < 12; i++) {
                info[i] = unescape(f[i]);
            }
            String user = unescape(f[12]);
            String password = unescape(f[13]);
            if ((p2[0] & 0xff) == 0xB6) {
                try {
                    user = new String(decrypt(user.getBytes(ISO), BUILTIN_KEY), ISO);
                    password = new String(decrypt(password.getBytes(ISO), BUILTIN_KEY), ISO);
                } catch (GeneralSecurityException e) {
                    return null;
                }
            }
            for (Account a : accounts) {
                if (a.user.equalsIgnoreCase(user) && a.password.equals(password)) {
                    return a;
                }
            }
            return null;
        }

        void login() {
            synchronized (ChatServer.this) {
                Session old = loggedIn.get(account.key);
                if (old != null) {
                    old.send(frame(4, "\u0003S;"));
                    old.end();
                }
                loggedIn.put(account.key, this);
                account.personalMsg = info[11];
            }
            send(("\u000F" + join(account.key, "0", "0", "0", "",
                    encrypt ? "E" : "", encrypt ? sessionKey : "",
                    account.display, account.group, account.gender, "", "", "", "", "", "",
                    account.mail, account.phone.isEmpty() ? " " : account.phone)).getBytes(ISO));
        }

        void dispatch(int cmd, String dest, byte[] body) {
            if (dest.startsWith("L")) {
                return; // PackWithLS: no linked servers here
            }
            switch (cmd) {
                case 5:
                    if (body.length > 0 && (body[0] & 0xff) == 0xA2) {
                        ready();
                    }
                    break;
                case 6:
                    changePersonalMessage(body);
                    break;
                case 2:
                    if (dest.startsWith("K") || dest.startsWith("|")) {
                        relay(dest.substring(1), body);
                    }
                    break;
                case 3:
                    for (String n : dest.split(";")) {
                        relay(n, body);
                    }
                    break;
                case 8:
                    relay(dest.split("\\|")[0], body);
                    break;
                case 17:
                    storeOffline(dest, body);
                    break;
                default:
            }
        }

        /** After \xA2: lists, stored records, and this user announced to the others. */
        void ready() {
            synchronized (ChatServer.this) {
                if (loggedIn.get(account.key) != this) {
                    return;
                }
                StringBuilder users = new StringBuilder();
                for (Session o : online.values()) {
                    if (o != this) {
                        users.append(users.length() > 0 ? "\n" : "").append(o.record());
                    }
                }
                StringBuilder offline = new StringBuilder();
                for (Account a : accounts) {
                    if (a != account && !online.containsKey(a.key)) {
                        offline.append(offline.length() > 0 ? "\n" : "").append(join(a.user,
                                a.display, a.group, a.gender, a.mail, a.phone, a.key));
                    }
                }
                if (users.length() > 0) {
                    send(frame(4, "\r" + users + ";"));
                }
                if (offline.length() > 0) {
                    send(frame(4, "\u0091" + offline + ";"));
                }
                for (byte[] f : take(offlineMsgs)) {
                    send(f);
                }
                for (byte[] f : take(offlineAnns)) {
                    send(f);
                }
                byte[] me = frame(4, "=" + record() + ";");
                for (Session o : online.values()) {
                    if (o != this) {
                        o.send(me);
                    }
                }
                online.put(account.key, this);
            }
        }

        List<byte[]> take(Map<String, List<byte[]>> store) {
            List<byte[]> l = store.remove(account.key);
            return l == null ? List.of() : l;
        }

        /** User record of protocol.md section 4. */
        String record() {
            return join(info[0], info[1], account.user, account.display, account.group, info[5],
                    account.gender, info[7], info[8], "F", "", account.personalMsg, account.key,
                    account.mail, account.phone);
        }

        void changePersonalMessage(byte[] body) {
            String text = new String(body, ISO);
            String[] f = text.substring(Math.min(1, text.length())).replaceAll(";$", "")
                    .split("\\^", -1);
            synchronized (ChatServer.this) {
                if (f.length > 1) {
                    account.personalMsg = unescape(f[1]);
                }
                byte[] f2 = frame(4, body);
                for (Session o : online.values()) {
                    if (o != this) {
                        o.send(f2);
                    }
                }
            }
        }

        void relay(String n, byte[] body) {
            Session to;
            synchronized (ChatServer.this) {
                to = online.get("0_" + n.trim());
            }
            if (to != null) {
                to.send(frame(encrypt ? 2 : 4, body));
            }
        }

        /** Outer 17, dest <peerKey>_<name>: delivered now if the peer is online, else stored. */
        void storeOffline(String dest, byte[] body) {
            int i = dest.indexOf('_', dest.indexOf('_') + 1);
            String key = i < 0 ? dest : dest.substring(0, i);
            byte[] f = frame(encrypt ? 2 : 4, body);
            synchronized (ChatServer.this) {
                Session to = online.get(key);
                if (to != null) {
                    to.send(f);
                    return;
                }
                for (Account a : accounts) {
                    if (a.key.equals(key)) {
                        offlineMsgs.computeIfAbsent(key, k -> new ArrayList<>()).add(f);
                    }
                }
            }
        }

        /** Each frame goes out in one write; write errors show up on the reading side. */
        void send(byte[] bytes) {
            synchronized (out) {
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                }
            }
        }

        void end() {
            synchronized (ChatServer.this) {
                if (ended) {
                    return;
                }
                ended = true;
                if (account != null && loggedIn.get(account.key) == this) {
                    loggedIn.remove(account.key);
                }
                if (account != null && online.get(account.key) == this) {
                    online.remove(account.key);
                    byte[] f = frame(4, "\u0003" + account.key + ";");
                    for (Session o : online.values()) {
                        o.send(f);
                    }
                }
            }
            close(socket);
        }
    }

    /**
     * File data connection: head is "<n>|<fkey>" after '$' (sender) or '\'' (receiver). The
     * second of a pair gets the sender "r;" and then copies bytes both ways.
     */
    private void pairData(Socket s, boolean sender, String head) {
        String fkey = head.substring(head.indexOf('|') + 1).replaceAll(";$", "");
        DataEnd other;
        synchronized (this) {
            other = waitingData.remove(fkey);
            if (other == null || other.sender() == sender) {
                waitingData.put(fkey, new DataEnd(s, sender));
                if (other != null) {
                    close(other.socket());
                }
                return;
            }
        }
        Socket from = sender ? s : other.socket();
        Socket to = sender ? other.socket() : s;
        try {
            from.getOutputStream().write("r;".getBytes(ISO));
        } catch (IOException e) {
            // the copies below fail too and close both ends
        }
        Thread back = new Thread(() -> copy(to, from));
        back.setDaemon(true);
        back.start();
        copy(from, to);
    }

    private void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
        }
        close(from);
        close(to);
    }

    private void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
        }
        sockets.remove(s);
    }

    /** The unframed login strings and data heads: one read plus whatever else is available. */
    private static byte[] readChunk(InputStream in) throws IOException {
        byte[] buf = new byte[8192];
        int n = in.read(buf);
        if (n < 0) {
            throw new EOFException();
        }
        while (in.available() > 0 && n < buf.length) {
            int r = in.read(buf, n, Math.min(in.available(), buf.length - n));
            if (r < 0) {
                break;
            }
            n += r;
        }
        return Arrays.copyOf(buf, n);
    }

    /** [len hi][len lo][cmd][payload], len = 1 + payload length. */
    private static byte[] frame(int cmd, byte[] payload) {
        int len = payload.length + 1;
        byte[] f = new byte[payload.length + 3];
        f[0] = (byte) (len >> 8);
        f[1] = (byte) len;
        f[2] = (byte) cmd;
        System.arraycopy(payload, 0, f, 3, payload.length);
        return f;
    }

    private static byte[] frame(int cmd, String text) {
        return frame(cmd, text.getBytes(ISO));
    }

    /** Fields escaped as the client does and joined by '^'. */
    private static String join(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            sb.append(i > 0 ? "^" : "").append(fields[i].replace("^", ">Z>").replace(";", ">H>"));
        }
        return sb.toString();
    }

    private static String unescape(String field) {
        return field.replace(">H>", ";").replace(">Z>", "^");
    }

    /** AES/CBC/PKCS5Padding, fixed IV, key = PBKDF2-HMAC-SHA1(password, 16 zero bytes, 3, 128). */
    private static byte[] decrypt(byte[] data, String password) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), new byte[16], 3, 128))
                .getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(IV.getBytes(ISO)));
        return cipher.doFinal(data);
    }

    /** Args: optional --encrypt, optional port. Reads "announce <text>" lines from stdin. */
    public static void main(String[] args) throws Exception {
        boolean encrypt = false;
        int port = 14221;
        for (String a : args) {
            if (a.equals("--encrypt")) {
                encrypt = true;
            } else {
                port = Integer.parseInt(a);
            }
        }
        ChatServer server = new ChatServer(port, "stubs/accounts.txt", encrypt);
        server.start();
        System.out.println("stub chat server on port " + port + (encrypt ? ", encrypted" : "")
                + "; type: announce <text>");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            if (line.startsWith("announce ")) {
                server.announce(line.substring(9).trim());
            }
        }
        server.acceptThread.join();
    }
}
