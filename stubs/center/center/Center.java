// Stand-in for the camera monitoring centre and its stream server (the machines the com.mivino engine logs in
// to). Plain: on loopback it answers the centre protocol (little-endian frames
// u16 cmd | u16 len | payload, 14-byte header u16 sub, u32 callModule, u32, u32) far enough for the app to run:
// version check and login handshake (any user, challenge not checked), heartbeat, permissions, balance,
// a device tree with three devices (one offline), their channels, and video: a channel open gets this
// machine's stream server, which accepts the auth string (200 -> 201) and sends H.264 frames (202) while
// connected. Every request it receives is noted in `received` as "cmd/sub" (e.g. "4100/0").
package center;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class Center {
    /** Devices of the root group: id, name, status (0 offline, 1 normal), channels "id:name". */
    static final Object[][] DEVICES = {
            {1001L, "幼儿园大门", 1, new String[]{"1:大门口", "2:操场"}},
            {1002L, "大一班教室", 1, new String[]{"1:大一班"}},
            {1003L, "厨房", 0, new String[]{"1:后厨"}},
    };

    public final List<String> received = new CopyOnWriteArrayList<>();
    final List<Closeable> open = new CopyOnWriteArrayList<>();
    ServerSocket centre, stream;

    static Center last;

    /**
     * Starts both servers on loopback, stopping the ones started before (one centre at a time); the centre
     * port is at most 32767 (the app passes it as a short).
     */
    public static synchronized Center start() throws IOException {
        if (last != null) last.stop();
        Center c = last = new Center();
        Random r = new Random();
        for (int i = 0; c.centre == null; i++) {
            try { c.centre = new ServerSocket(20000 + r.nextInt(12768), 50, InetAddress.getLoopbackAddress()); }
            catch (BindException e) { if (i > 50) throw e; }
        }
        c.stream = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        c.accept(c.centre, c::centreSession);
        c.accept(c.stream, c::streamSession);
        return c;
    }

    public int port() { return centre.getLocalPort(); }

    public void stop() { for (Closeable s : open) try { s.close(); } catch (IOException e) { } }

    interface Session { void run(Socket s, DataInputStream in) throws IOException; }

    void accept(ServerSocket ss, Session session) {
        open.add(ss);
        daemon(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    open.add(s);
                    daemon(() -> {
                        try { session.run(s, new DataInputStream(new BufferedInputStream(s.getInputStream()))); }
                        catch (IOException e) { /* the app closed the connection */ }
                        finally { try { s.close(); } catch (IOException e) { } }
                    });
                }
            } catch (IOException e) { /* stopped */ }
        });
    }

    static void daemon(Runnable r) { Thread t = new Thread(r, "center"); t.setDaemon(true); t.start(); }

    // ---- the centre ----------------------------------------------------------------------------------

    void centreSession(Socket s, DataInputStream in) throws IOException {
        String user = "";
        while (true) {
            In f = In.frame(in);
            if (f.cmd == 4098) { send(s, 4098, new Out().u16(1).i64(System.currentTimeMillis())); continue; }
            int sub = f.u16(); long module = f.u32(); f.u32(); f.u32();
            received.add(f.cmd + "/" + sub);
            Out o = null;
            switch (f.cmd << 16 | sub) {
                case 0x1014 << 16:        // version check
                    o = head(1, 0).i32(0); break;
                case 0x1000 << 16: {      // login name -> challenge
                    user = f.str();
                    Calendar c = Calendar.getInstance();
                    o = head(1, 0).i32(0).str(user).u16(c.get(Calendar.YEAR)).u16(c.get(Calendar.MONTH)).u16(c.get(Calendar.DAY_OF_MONTH))
                            .u16(c.get(Calendar.DAY_OF_WEEK) - 1).u16(c.get(Calendar.HOUR_OF_DAY)).u16(c.get(Calendar.MINUTE))
                            .u16(c.get(Calendar.SECOND)).u16(c.get(Calendar.MILLISECOND));
                    byte[] challenge = new byte[32];
                    new Random().nextBytes(challenge);
                    o.bytes(challenge);
                    break;
                }
                case 0x1000 << 16 | 2:    // challenge answer -> user data
                    o = head(3, 0).i32(0).i32(1).i32(0).str(user).str(user);
                    for (int i = 0; i < 6; i++) o.str("");
                    o.u32(0).u32(0).u32(0).i32(0).i32(0).i32(0).i32(0).bool(true).u32(100);
                    break;
                case 0x1001 << 16 | 100:  // permissions: read, write, export, control
                    o = head(101, 0).i32(0).bool(true).bool(true).bool(true).bool(true); break;
                case 0x1013 << 16 | 50:   // balance
                    o = head(51, 0).i32(0).u32(1).u32(100); break;
                case 0x1000 << 16 | 600: {// device tree of the root group
                    o = head(601, 0).i32(0).u32(1).len(DEVICES.length);
                    for (Object[] d : DEVICES) o.u32((Long) d[0]).str((String) d[1]).i32((Integer) d[2]);
                    o.len(0);
                    break;
                }
                case 0x1003 << 16 | 602: {// one device's channels
                    long id = f.i64();
                    Object[] d = device(id);
                    int status = d == null ? 0 : (Integer) d[2];
                    o = head(603, 0).i32(d == null ? 48 : status == 1 ? 0 : 32).u32(id).i32(status);
                    if (d != null && status == 1) {
                        String[] chs = (String[]) d[3];
                        o.len(chs.length);
                        for (String ch : chs) o.u32(Long.parseLong(ch.split(":")[0])).str(ch.split(":")[1]);
                        o.str("192.168.1." + (id % 100)).str("SN" + id).bool(false);
                    }
                    break;
                }
                case 0x1004 << 16: {      // open a channel's video -> the stream server
                    long dev = f.u32(), ch = f.u32(); int flags = f.i16(), type = f.i16();
                    Object[] d = device(dev);
                    int rc = d == null ? 48 : (Integer) d[2] != 1 ? 32 : 0;
                    o = head(1, module).i32(rc).u32(dev).u32(ch).i16(flags).i16(type);
                    if (rc == 0) o.str("auth-" + dev + "-" + ch).str("127.0.0.1").u16(stream.getLocalPort()).bool(false).str("").str("");
                    break;
                }
                default:                  // channel close (2), quality/frame rate (103), PTZ (77): noted only
            }
            if (o != null) send(s, f.cmd, o);
        }
    }

    static Object[] device(long id) {
        for (Object[] d : DEVICES) if ((Long) d[0] == id) return d;
        return null;
    }

    static Out head(int sub, long module) { return new Out().u16(sub).u32(module).u32(0).u32(0); }

    static void send(Socket s, int cmd, Out payload) throws IOException {
        byte[] p = payload.b.toByteArray();
        byte[] frame = new Out().u16(cmd).u16(p.length).bytes(p).b.toByteArray();
        synchronized (s) { s.getOutputStream().write(frame); s.getOutputStream().flush(); }
    }

    // ---- the stream server ---------------------------------------------------------------------------

    void streamSession(Socket s, DataInputStream in) throws IOException {
        In f = In.frame(in);
        received.add("stream/" + f.cmd);
        if (f.cmd != 200 || !f.str().startsWith("auth-")) return;
        send(s, 201, new Out().i32(0).str("127.0.0.1").bool(true));
        daemon(() -> {                    // CIF frames, 5 a second, a key frame every 10, while the app is connected
            try {
                for (int i = 0; !s.isClosed(); i++) {
                    boolean key = i % 10 == 0;
                    Out o = new Out().bool(key);
                    if (key) o.u16(0).u16(352).u16(288);
                    o.u16(0).u16(0).u16(i & 0xFFFE).u32(i * 200L).bytes(new byte[]{0, 0, 0, 1, (byte) (key ? 0x67 : 0x41), 0x42, 0, 0x1e});
                    send(s, 202, o);
                    Thread.sleep(200);
                }
            } catch (Exception e) { /* closed */ }
        });
        while (true) {
            f = In.frame(in);
            if (f.cmd == 4) send(s, 4, new Out());
        }
    }

    // ---- little-endian encoding (strings: big-endian var-length prefix, then UTF-8) -------------------

    static class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        Out le(long v, int n) { for (int i = 0; i < n; i++) b.write((int) (v >> 8 * i)); return this; }
        Out u16(int v) { return le(v, 2); }
        Out i16(int v) { return le(v, 2); }
        Out i32(int v) { return le(v, 4); }
        Out u32(long v) { return le(v, 4); }
        Out i64(long v) { return le(v, 8); }
        Out bool(boolean v) { b.write(v ? 1 : 0); return this; }
        Out bytes(byte[] v) { b.write(v, 0, v.length); return this; }
        Out len(int n) {
            if (n <= 0x7F) b.write(n);
            else { b.write(0x80 | n >> 8); b.write(n); }
            return this;
        }
        Out str(String s) { byte[] u = s.getBytes(StandardCharsets.UTF_8); return len(u.length).bytes(u); }
    }

    static class In {
        int cmd, pos;
        byte[] p;
        static In frame(DataInputStream in) throws IOException {
            In f = new In();
            byte[] h = new byte[4];
            in.readFully(h);
            f.cmd = (h[0] & 0xFF) | (h[1] & 0xFF) << 8;
            f.p = new byte[(h[2] & 0xFF) | (h[3] & 0xFF) << 8];
            in.readFully(f.p);
            return f;
        }
        long le(int n) { long v = 0; for (int i = 0; i < n; i++) v |= (long) (p[pos++] & 0xFF) << 8 * i; return v; }
        int u16() { return (int) le(2); }
        int i16() { return (short) le(2); }
        long u32() { return le(4); }
        long i64() { return le(8); }
        int len() {
            int b0 = p[pos++] & 0xFF;
            return b0 <= 0x7F ? b0 : (b0 & 0x3F) << 8 | p[pos++] & 0xFF;
        }
        String str() { int n = len(); String s = new String(p, pos, n, StandardCharsets.UTF_8); pos += n; return s; }
    }
}
