// Stand-in for the plant's control server, which no machine here has: it keeps the tags in
// memory and answers VmNetwork's frames. 16-bit integers are little-endian; a string is a 16-bit
// count, its bytes and a 0 byte; a double is its 8 IEEE bytes, little-endian. A tag never
// written reads as 0; a table for ReadDBBuffer16 is the tag "database.table". A Write that
// changes a tag's value goes to every alarm link (type 51); closing the server sends them 99.
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlServer implements Closeable {
    final ServerSocket server;
    final Map<String, double []> tags = new HashMap<>();
    final List<Socket> links = new CopyOnWriteArrayList<>();
    final List<OutputStream> alarms = new CopyOnWriteArrayList<>();
    final Thread acceptor = new Thread (this::accept);

    /**
     * Serves on the loopback address; port 0 takes a free one.
     */
    public ControlServer (int port) throws IOException {
        server = new ServerSocket (port, 50, InetAddress.getLoopbackAddress());
        acceptor.start();
    }

    public static void main (String [] args) throws IOException {
        new ControlServer (Integer.parseInt (args[0]));
    }

    public int getPort () {
        return server.getLocalPort();
    }

    void accept () {
        try {
            while (true) {
                Socket socket = server.accept();
                links.add (socket);
                new Thread (() -> serve (socket)).start();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Login first: user, password, link type, control name; the reply is 170 and a string.
     * Then a data link gets one reply, in one write, for each request.
     */
    void serve (Socket socket) {
        OutputStream out = null;
        try {
            DataInputStream in = new DataInputStream (socket.getInputStream());
            out = socket.getOutputStream();
            ReadString (in);
            ReadString (in);
            int type = ReadInt (in);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write (170);
            SetName (reply, ReadString (in));
            synchronized (out) {
                if (type == 51)
                    alarms.add (out);
                out.write (reply.toByteArray());
            }
            while (type == 51 && in.read() >= 0) ;
            while (type == 50) {
                reply.reset();
                int command = ReadInt (in);
                SetInt (reply, command);
                String tag = ReadString (in);
                if (command == 1)
                    SetDouble (reply, values (tag, 0, 1));
                else if (command == 2)
                    write (tag, ReadDouble (in));
                else if (command == 11)
                    SetDouble (reply, values (tag, 0, ReadInt (in)));
                else if (command == 12) {
                    double [] v = new double [ReadInt (in)];
                    for (int i = 0; i < v.length; i++)
                        v[i] = ReadDouble (in);
                    store (tag, v);
                } else if (command == 31)
                    SetDouble (reply, values (tag, ReadInt (in), ReadInt (in)));
                else if (command == 33)
                    SetInt16 (reply, values (tag, ReadInt (in), ReadInt (in)));
                else if (command == 72) {
                    double [] v = values (tag + "." + ReadString (in), 0, -1);
                    SetInt (reply, v.length);
                    SetInt16 (reply, v);
                } else
                    break;
                out.write (reply.toByteArray());
            }
        } catch (IOException e) {
        } finally {
            alarms.remove (out);
            links.remove (socket);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * n values of the tag from address on, 0 past its end; n -1 gives all of them.
     */
    double [] values (String tag, int address, int n) {
        synchronized (tags) {
            double [] v = tags.getOrDefault (tag, new double [0]);
            double [] r = new double [n < 0 ? v.length : n];
            for (int i = 0; i < r.length && address + i < v.length; i++)
                r[i] = v[address + i];
            return r;
        }
    }

    /**
     * Stores values from the tag's first value on; the values after them stay.
     */
    void store (String tag, double [] values) {
        synchronized (tags) {
            double [] v = tags.getOrDefault (tag, new double [0]);
            if (v.length < values.length)
                v = Arrays.copyOf (v, values.length);
            System.arraycopy (values, 0, v, 0, values.length);
            tags.put (tag, v);
        }
    }

    void write (String tag, double value) throws IOException {
        double [] v = {value};
        synchronized (tags) {
            if (values (tag, 0, 1)[0] == value)
                return;
            store (tag, v);
        }
        ByteArrayOutputStream alarm = new ByteArrayOutputStream();
        SetInt (alarm, 21);
        SetName (alarm, tag);
        SetDouble (alarm, v);
        for (OutputStream out : alarms)
            send (out, alarm.toByteArray());
    }

    void send (OutputStream out, byte [] message) {
        try {
            synchronized (out) {
                out.write (message);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Sends 99 to the alarm links, then closes every link and frees the port.
     */
    public void close () throws IOException {
        for (OutputStream out : alarms)
            send (out, new byte [] {99, 0});
        server.close();
        for (Socket socket : links)
            socket.close();
        try {
            acceptor.join();
        } catch (InterruptedException e) {
        }
    }

    static int ReadInt (DataInputStream in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    static String ReadString (DataInputStream in) throws IOException {
        byte [] b = new byte [ReadInt (in) + 1];
        in.readFully (b);
        return new String (b, 0, b.length - 1);
    }

    static double ReadDouble (DataInputStream in) throws IOException {
        return Double.longBitsToDouble (Long.reverseBytes (in.readLong()));
    }

    static void SetInt (ByteArrayOutputStream b, int i) {
        b.write (i & 0xff);
        b.write ((i >> 8) & 0xff);
    }

    static void SetInt16 (ByteArrayOutputStream b, double [] values) {
        for (double d : values)
            SetInt (b, (int)d);
    }

    static void SetName (ByteArrayOutputStream b, String s) {
        byte [] bs = s.getBytes();
        SetInt (b, bs.length);
        b.write (bs, 0, bs.length);
        b.write (0);
    }

    static void SetDouble (ByteArrayOutputStream b, double [] values) {
        for (double d : values) {
            long l = Double.doubleToLongBits (d);
            for (int i = 0; i < 8; i++)
                b.write ((int)(l >> (8 * i)) & 0xff);
        }
    }
}
