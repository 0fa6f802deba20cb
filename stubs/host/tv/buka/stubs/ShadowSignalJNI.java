// Stand-in (stubs/) for the native signalling library behind SignalJNI; see the class comment and the README.
package tv.buka.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;

/**
 * Stand-in for the native signalling library behind SignalJNI (stubs/: libbukasdksignal can't be
 * had here). A Robolectric shadow that does the library's work: one link at a time, TCP or UDP, to
 * the given ip:port; packages framed as PackageBean's TLV; SignalStatusCallBack 0 once the link is
 * up and -1 when it fails or drops; every package received handed to SignalMsgCallBack; and a
 * keep-alive package every 2 s, which the server answers, so SignalJNI's 6 s watchdog is fed.
 */
@Implements(SignalJNI.class)
public class ShadowSignalJNI {

    /**
     * The keep-alive; the server answers it with Type.V3_S2C_PONG.
     */
    public static final char PING = (char) 252;
    private static final int KEEP_ALIVE = 2000;

    private static Link link;

    @Implementation
    protected int StartService() {
        return 0;
    }

    @Implementation
    protected int CreateService(String ip, int port) {
        return open(new TcpLink(ip, port));
    }

    @Implementation
    protected int CreateUdpService(String ip, int port) {
        return open(new UdpLink(ip, port));
    }

    /**
     * Closes the link without a status callback: the caller asked for it.
     */
    @Implementation
    protected synchronized int CloseService() {
        if (link != null) {
            link.close();
            link = null;
        }
        return 0;
    }

    @Implementation
    protected int StopService() {
        return CloseService();
    }

    /**
     * -1 while no link is up.
     */
    @Implementation
    protected int SendMsg(byte[] b, int b_len) {
        Link current = link;
        if (current == null || !current.up) {
            return -1;
        }
        return current.send(Arrays.copyOf(b, b_len)) ? 0 : -1;
    }

    /**
     * Reads one whole package, header and content, from a stream link.
     */
    public static byte[] readTlv(DataInputStream in) throws IOException {
        byte[] tlv = new byte[5];
        in.readFully(tlv);
        int length = (tlv[1] & 0xff) | (tlv[2] & 0xff) << 8 | (tlv[3] & 0xff) << 16 | (tlv[4] & 0xff) << 24;
        tlv = Arrays.copyOf(tlv, 5 + length);
        in.readFully(tlv, 5, length);
        return tlv;
    }

    private synchronized int open(Link newLink) {
        CloseService();
        link = newLink;
        newLink.start();
        return 0;
    }

    private abstract static class Link extends Thread {
        final String ip;
        final int port;
        volatile boolean up;
        volatile boolean closed;

        Link(String ip, int port) {
            this.ip = ip;
            this.port = port;
            setDaemon(true);
        }

        abstract void connect() throws IOException;

        abstract byte[] receive() throws IOException;

        abstract void write(byte[] tlv) throws IOException;

        abstract void shutdown();

        synchronized boolean send(byte[] tlv) {
            try {
                write(tlv);
                return true;
            } catch (IOException e) {
                shutdown();
                return false;
            }
        }

        void close() {
            closed = true;
            up = false;
            shutdown();
        }

        @Override
        public void run() {
            try {
                connect();
                up = true;
                SignalJNI.SignalStatusCallBack(0, ip, port);
                startKeepAlive();
                while (true) {
                    byte[] tlv = receive();
                    SignalJNI.SignalMsgCallBack(tlv, tlv.length, 0);
                }
            } catch (IOException e) {
                up = false;
                shutdown();
                if (!closed) {
                    SignalJNI.SignalStatusCallBack(-1, ip, port);
                }
            }
        }

        private void startKeepAlive() {
            Thread keepAlive = new Thread(() -> {
                byte[] ping = PackageBean.writeTlv(PING, "");
                while (up && send(ping)) {
                    try {
                        Thread.sleep(KEEP_ALIVE);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            keepAlive.setDaemon(true);
            keepAlive.start();
        }
    }

    private static class TcpLink extends Link {
        private final Socket socket = new Socket();
        private DataInputStream in;
        private OutputStream out;

        TcpLink(String ip, int port) {
            super(ip, port);
        }

        @Override
        void connect() throws IOException {
            socket.connect(new InetSocketAddress(ip, port), 5000);
            socket.setTcpNoDelay(true);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        @Override
        byte[] receive() throws IOException {
            return readTlv(in);
        }

        @Override
        void write(byte[] tlv) throws IOException {
            out.write(tlv);
            out.flush();
        }

        @Override
        void shutdown() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One package a datagram. UDP has no connection, so the link is up at once and a lost server
     * shows only through the missing keep-alive answers.
     */
    private static class UdpLink extends Link {
        private DatagramSocket socket;

        UdpLink(String ip, int port) {
            super(ip, port);
        }

        @Override
        void connect() throws IOException {
            socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(ip, port));
        }

        @Override
        byte[] receive() throws IOException {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            socket.receive(packet);
            return Arrays.copyOf(packet.getData(), packet.getLength());
        }

        @Override
        void write(byte[] tlv) throws IOException {
            socket.send(new DatagramPacket(tlv, tlv.length));
        }

        @Override
        void shutdown() {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
