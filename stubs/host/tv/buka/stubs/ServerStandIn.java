// Stand-in (stubs/) for the vendor's servers; see the class comment and the README.
package tv.buka.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.secret.PackageBean;

/**
 * Stand-in for the vendor's servers (stubs/: they can't be had here): signalling server list,
 * assist check, the HTTP API of v3/config/Url, TCP and UDP signalling, media scheduler and id
 * service, all in memory in this process. Each listed host gets one HTTP port and one signalling
 * port (TCP and UDP), the same numbers on every host. Sessions, rooms, users, statuses, snapshots
 * and ids are computed from the requests. A package goes to the room's other sessions, and also to
 * the sender for chat, statuses and user changes, whose lists the SDK keeps from them. A session's
 * packages carry the last_index / current_index chain from its room join (Type
 * V3_S2C_USER_PACKAGE_INDEX) on, except 'b' and 'r'. A new subscribe with the use_id of a live
 * session puts that session off line ('b').
 */
public class ServerStandIn {

    private static final long UDP_TIMEOUT = 10000;

    private final List<String> hosts;
    private final List<HttpServer> httpServers = new ArrayList<>();
    private final List<ServerSocket> tcpServers = new ArrayList<>();
    private final List<DatagramSocket> udpServers = new ArrayList<>();
    private int httpPort;
    private int signalPort;
    private volatile boolean running = true;

    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<SocketAddress, Session> udpSessions = new HashMap<>();
    private long nextId = 1000;

    private class Session {
        final String id = "s" + nextId++;
        final String token = UUID.randomUUID().toString();
        String useId;
        Socket socket;
        DatagramSocket udp;
        SocketAddress udpAddress;
        long lastSeen = System.currentTimeMillis();
        Room room;
        JSONObject user;
        /** the package index chain; null outside a room */
        Integer index;
    }

    private static class Room {
        final String id;
        final Map<String, Session> members = new LinkedHashMap<>();
        final Map<String, JSONObject> statuses = new LinkedHashMap<>();
        final Map<String, JSONObject> snapshots = new LinkedHashMap<>();

        Room(String id) {
            this.id = id;
        }
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Runs the stand-in for SDK processes elsewhere on this machine, e.g. several example runs.
     * Arguments: the hosts to listen on (default 127.0.0.1).
     */
    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(args.length == 0 ? new String[] {"127.0.0.1"} : args);
        System.out.println("signalling server list: " + server.serverSelectUrl());
        System.out.println("media server list: " + server.mediaServerSelectUrl());
    }

    public ServerStandIn(String... hosts) throws IOException {
        this.hosts = Arrays.asList(hosts);
        for (String host : hosts) {
            HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
            httpPort = http.getAddress().getPort();
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            httpServers.add(http);
            ServerSocket tcp = new ServerSocket();
            tcp.bind(new InetSocketAddress(host, signalPort));
            signalPort = tcp.getLocalPort();
            tcpServers.add(tcp);
            udpServers.add(new DatagramSocket(new InetSocketAddress(host, signalPort)));
            startThread(() -> acceptTcp(tcp));
        }
        for (DatagramSocket udp : udpServers) {
            startThread(() -> receiveUdp(udp));
        }
        startThread(this::sweepUdp);
    }

    public String serverSelectUrl() {
        return "http://" + hosts.get(0) + ":" + httpPort + "/buka/signaling/server/select.do";
    }

    public String mediaServerSelectUrl() {
        return "http://" + hosts.get(0) + ":" + httpPort + "/v1/server/group";
    }

    public void stop() {
        running = false;
        for (HttpServer http : httpServers) {
            http.stop(0);
        }
        for (ServerSocket tcp : tcpServers) {
            close(tcp);
        }
        for (DatagramSocket udp : udpServers) {
            udp.close();
        }
        closeLinks();
    }

    /**
     * Drops every signalling link from the server's side, as a network failure would.
     */
    public synchronized void closeLinks() {
        for (Session session : new ArrayList<>(sessions.values())) {
            drop(session);
        }
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- signalling

    private void acceptTcp(ServerSocket server) {
        while (running) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                startThread(() -> readTcp(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readTcp(Socket socket) {
        Session session;
        synchronized (this) {
            session = new Session();
            session.socket = socket;
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] tlv = ShadowSignalJNI.readTlv(in);
                synchronized (this) {
                    receive(session, new PackageBean(tlv));
                }
            }
        } catch (IOException e) {
            close(socket);
            synchronized (this) {
                drop(session);
            }
        }
    }

    private void receiveUdp(DatagramSocket udp) {
        while (running) {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                Session session = udpSessions.get(packet.getSocketAddress());
                if (session == null) {
                    session = new Session();
                    session.udp = udp;
                    session.udpAddress = packet.getSocketAddress();
                    udpSessions.put(session.udpAddress, session);
                }
                session.lastSeen = System.currentTimeMillis();
                receive(session, new PackageBean(Arrays.copyOf(packet.getData(), packet.getLength())));
            }
        }
    }

    /**
     * A UDP session that has sent nothing, not even a keep-alive, for UDP_TIMEOUT is dropped.
     */
    private void sweepUdp() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                for (Session session : new ArrayList<>(udpSessions.values())) {
                    if (System.currentTimeMillis() - session.lastSeen > UDP_TIMEOUT) {
                        drop(session);
                    }
                }
            }
        }
    }

    private void receive(Session session, PackageBean bean) {
        char type = (char) (bean.getType() & 0xff);
        if (type == ShadowSignalJNI.PING) {
            // Only a live session is answered: a dropped UDP session goes silent.
            if (sessions.containsKey(session.id)) {
                send(session, Type.V3_S2C_PONG, new JSONObject());
            }
            return;
        }
        try {
            JSONObject content = new JSONObject(bean.getContent());
            if (type == Type.V3_C2S_SUBSCRIBE) {
                subscribe(session, content);
            } else if (sessions.containsKey(session.id)) {
                switch (type) {
                    case Type.V3_C2S_RPC_BROADCAST:
                        rpc(session, content, false, true);
                        break;
                    case Type.V3_C2S_RPC_UNICAST:
                        rpc(session, content, true, session.room != null);
                        break;
                    case Type.V3_C2S_PKG_BROADCAST:
                        pkgBroadcast(session, content);
                        break;
                    case Type.V3_C2S_PKG_UNICAST:
                        pkgUnicast(session, content, session.room != null);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException | Failure e) {
            // A package the server can't use is dropped, as a server would.
        }
    }

    private void subscribe(Session session, JSONObject subscribe) throws JSONException {
        session.useId = subscribe.optString("use_id");
        for (Session other : new ArrayList<>(sessions.values())) {
            if (other != session && !session.useId.isEmpty() && session.useId.equals(other.useId)) {
                send(other, Type.V3_S2C_SESSION_OFF, new JSONObject());
                drop(other);
            }
        }
        sessions.put(session.id, session);
        send(session, Type.V3_S2C_SESSION, new JSONObject().put("session_id", session.id).put("session_token", session.token));
    }

    /**
     * The link is gone: a member leaves its room as disconnected ('g').
     */
    private void drop(Session session) {
        if (session.room != null) {
            leave(session, Type.V3_S2C_USER_DISCONNECT);
        }
        sessions.remove(session.id);
        if (session.socket != null) {
            close(session.socket);
        }
        if (session.udpAddress != null) {
            udpSessions.remove(session.udpAddress);
        }
    }

    private void send(Session session, char type, JSONObject content) {
        try {
            if (session.index != null && type != Type.V3_S2C_SESSION_OFF && type != Type.V3_S2C_PKG_RECEVICE
                    && type != Type.V3_S2C_PONG) {
                content = new JSONObject(content.toString());
                content.put("last_index", String.valueOf(session.index));
                session.index++;
                content.put("current_index", String.valueOf(session.index));
            }
            byte[] tlv = PackageBean.writeTlv(type, content.toString());
            if (session.socket != null) {
                OutputStream out = session.socket.getOutputStream();
                out.write(tlv);
                out.flush();
            } else {
                session.udp.send(new DatagramPacket(tlv, tlv.length, session.udpAddress));
            }
        } catch (IOException | JSONException e) {
            // The reader sees the broken link and drops the session.
        }
    }

    private void sendRoom(Room room, Session except, char type, JSONObject content) {
        for (Session member : new ArrayList<>(room.members.values())) {
            if (member != except) {
                send(member, type, content);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (this) {
                answer = answer(path, request);
            }
        } catch (JSONException e) {
            answer = "{\"errorcode\":1000,\"errormsg\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Failure e) {
            answer = "{\"errorcode\":" + e.code + ",\"errormsg\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String path, JSONObject request) throws JSONException, Failure {
        JSONObject ok = new JSONObject().put("errorcode", 0);
        switch (path) {
            case "/buka/signaling/server/select.do": {
                JSONArray list = new JSONArray();
                for (String host : hosts) {
                    list.put(new JSONObject().put("ip", host).put("http_port", httpPort).put("signal_port", signalPort));
                }
                return new JSONObject().put("Code", 0).put("Data", new JSONObject().put("server_list", list)).toString();
            }
            case "/v1/server/group": {
                // The engine stand-in sends no media, so both lists name this stand-in's own addresses.
                JSONObject address = new JSONObject();
                for (String host : hosts) {
                    address.put(host, signalPort);
                }
                JSONObject map = new JSONObject().put("rtppub", address).put("rtpsub", address);
                return new JSONObject().put("Code", 0).put("Data", new JSONObject().put("server_map", map)).toString();
            }
            case "/assist/ok.do":
                return ok.toString();
            default:
                break;
        }
        Session session = session(request);
        switch (path) {
            case "/only/index.do": {
                JSONArray ids = new JSONArray();
                for (int i = 0; i < request.optInt("num", 1); i++) {
                    ids.put(nextId++);
                }
                return ids.toString();
            }
            case "/room/user/add.do":
                return join(session, request);
            case "/room/user/select.do":
                return selectUser(session, request);
            case "/room/user/update.do":
                updateUser(session, request);
                break;
            case "/room/user/delete.do":
                room(session);
                leave(session, Type.V3_S2C_USER_OUT);
                break;
            case "/room/chat/broadcast.do":
            case "/room/chat/unicast.do":
                chat(session, request);
                break;
            case "/room/rpc/broadcast.do":
                rpc(session, request, false, true);
                break;
            case "/room/rpc/unicast.do":
                rpc(session, request, true, true);
                break;
            case "/session/rpc/unicast.do":
                rpc(session, request, true, false);
                break;
            case "/room/snapshot/delete.do":
                if (room(session).snapshots.remove(request.optString("tag")) == null) {
                    throw new Failure(1004, "no snapshot " + request.optString("tag"));
                }
                break;
            case "/room/pkg/broadcast.do":
                pkgBroadcast(session, request);
                break;
            case "/room/pkg/unicast.do":
                pkgUnicast(session, request, true);
                break;
            case "/session/pkg/unicast.do":
                pkgUnicast(session, request, false);
                break;
            case "/room/status/add.do":
                return ok.put("status_id", addStatus(session, request)).toString();
            case "/room/status/delete.do":
                deleteStatus(session, request);
                break;
            default:
                throw new Failure(1404, "no such call " + path);
        }
        return ok.toString();
    }

    private Session session(JSONObject request) throws Failure {
        for (Session session : sessions.values()) {
            if (session.token.equals(request.optString("session_token"))) {
                return session;
            }
        }
        throw new Failure(1001, "unknown session_token");
    }

    private Room room(Session session) throws Failure {
        if (session.room == null) {
            throw new Failure(1002, "not in a room");
        }
        return session.room;
    }

    /**
     * A receiver in the sender's room, or with inRoom false any live session.
     */
    private Session receiver(Session session, String sessionId, boolean inRoom) throws Failure {
        Session receiver = inRoom ? room(session).members.get(sessionId) : sessions.get(sessionId);
        if (receiver == null) {
            throw new Failure(1003, "no session " + sessionId);
        }
        return receiver;
    }

    // ---------------------------------------------------------------- rooms and users

    private String join(Session session, JSONObject request) throws JSONException {
        if (session.room != null) {
            leave(session, Type.V3_S2C_USER_OUT);
        }
        String roomId = request.optString("room_sdk_id");
        Room room = rooms.computeIfAbsent(roomId, Room::new);
        session.user = new JSONObject().put("room_sdk_id", roomId).put("session_id", session.id)
                .put("session_extend", session.useId).put("user_extend", request.opt("user_extend"))
                .put("login_time", System.currentTimeMillis());
        room.members.put(session.id, session);
        session.room = room;
        session.index = 0;
        send(session, Type.V3_S2C_USER_PACKAGE_INDEX, new JSONObject());
        sendRoom(room, session, Type.V3_S2C_USER_IN, session.user);
        sendRoom(room, null, Type.V3_S2C_USER_NUM, new JSONObject().put("value", room.members.size()));

        JSONArray users = new JSONArray();
        JSONObject statusMap = new JSONObject();
        for (Session member : room.members.values()) {
            users.put(member.user);
        }
        for (JSONObject status : room.statuses.values()) {
            String sid = status.getString("session_id");
            statusMap.put(sid, statusMap.optJSONArray(sid) == null ? new JSONArray().put(status) : statusMap.getJSONArray(sid).put(status));
        }
        JSONObject snapshotMap = new JSONObject(room.snapshots);
        return new JSONObject().put("errorcode", 0).put("last_index", String.valueOf(session.index)).put("user_list", users)
                .put("status_map", statusMap).put("snapshot_map", snapshotMap).toString();
    }

    /**
     * Leaves the room as out ('e') or disconnected ('g'); the member's statuses go with it.
     */
    private void leave(Session session, char type) {
        Room room = session.room;
        room.members.remove(session.id);
        room.statuses.values().removeIf(status -> session.id.equals(status.optString("session_id")));
        session.room = null;
        session.index = null;
        try {
            sendRoom(room, null, type, new JSONObject().put("session_id", session.id));
            sendRoom(room, null, Type.V3_S2C_USER_NUM, new JSONObject().put("value", room.members.size()));
        } catch (JSONException ignored) {
        }
    }

    private String selectUser(Session session, JSONObject request) throws JSONException, Failure {
        Room room = room(session);
        if (request.has("session_id")) {
            JSONObject user = new JSONObject(receiver(session, request.getString("session_id"), true).user.toString());
            return user.put("errorcode", 0).toString();
        }
        JSONArray users = new JSONArray();
        for (Session member : room.members.values()) {
            users.put(member.user);
        }
        return new JSONObject().put("errorcode", 0).put("user_list", users).toString();
    }

    private void updateUser(Session session, JSONObject request) throws JSONException, Failure {
        Session target = receiver(session, request.optString("session_id"), true);
        target.user.put("user_extend", request.opt("user_extend"));
        sendRoom(target.room, null, Type.V3_S2C_USER_UPDATE,
                new JSONObject().put("session_id", target.id).put("user_extend", request.opt("user_extend")));
    }

    // ---------------------------------------------------------------- chat, rpc, packages, statuses

    private void chat(Session session, JSONObject request) throws JSONException, Failure {
        Room room = room(session);
        String to = request.optString("receive_session_id", null);
        JSONObject chat = new JSONObject().put("send_session_id", session.id).put("receive_session_id", to)
                .put("message", request.opt("message")).put("add_time", System.currentTimeMillis());
        if (to == null) {
            sendRoom(room, null, Type.V3_S2C_CHAT_RECEIVE, chat);
            return;
        }
        send(receiver(session, to, true), Type.V3_S2C_CHAT_RECEIVE, chat);
        send(session, Type.V3_S2C_CHAT_RECEIVE, chat);
    }

    /**
     * A broadcast with a nonzero type stays as the room's snapshot under that type. A unicast with
     * inRoom goes only to a member of the sender's room.
     */
    private void rpc(Session session, JSONObject request, boolean unicast, boolean inRoom) throws JSONException, Failure {
        String to = request.optString("receive_session_id", null);
        JSONObject rpc = new JSONObject().put("send_session_id", session.id).put("receive_session_id", to)
                .put("message", request.opt("message")).put("add_time", System.currentTimeMillis())
                .put("type", request.optLong("type")).put("delay", request.optInt("delay"))
                .put("send_type", unicast ? 1 : 0).put("level", request.optInt("level"));
        if (unicast) {
            send(receiver(session, to, inRoom), Type.V3_S2C_RPC_RECEIVE, rpc);
            return;
        }
        Room room = room(session);
        if (rpc.getLong("type") != 0) {
            room.snapshots.put(String.valueOf(rpc.getLong("type")), rpc);
        }
        sendRoom(room, session, Type.V3_S2C_RPC_RECEIVE, rpc);
    }

    private void pkgBroadcast(Session session, JSONObject request) throws JSONException, Failure {
        Room room = room(session);
        JSONObject pkg = new JSONObject().put("body", request.opt("body"));
        JSONArray to = request.optJSONArray("receive_session_ids");
        if (to == null || to.length() == 0) {
            sendRoom(room, session, Type.V3_S2C_PKG_RECEVICE, pkg);
            return;
        }
        for (int i = 0; i < to.length(); i++) {
            send(receiver(session, to.getString(i), true), Type.V3_S2C_PKG_RECEVICE, pkg);
        }
    }

    private void pkgUnicast(Session session, JSONObject request, boolean inRoom) throws JSONException, Failure {
        Session receiver = receiver(session, request.optString("receive_session_id"), inRoom);
        send(receiver, Type.V3_S2C_PKG_RECEVICE, new JSONObject().put("body", request.opt("body")));
    }

    private String addStatus(Session session, JSONObject request) throws JSONException, Failure {
        Room room = room(session);
        JSONObject status = new JSONObject().put("session_id", session.id).put("status_id", "st" + nextId++)
                .put("tag", request.opt("tag")).put("status_extend", request.opt("status_extend"));
        room.statuses.put(status.getString("status_id"), status);
        sendRoom(room, null, Type.V3_S2C_STATUS_ADD, status);
        return status.getString("status_id");
    }

    private void deleteStatus(Session session, JSONObject request) throws JSONException, Failure {
        Room room = room(session);
        JSONObject status = room.statuses.remove(request.optString("status_id"));
        if (status == null) {
            throw new Failure(1005, "no status " + request.optString("status_id"));
        }
        sendRoom(room, null, Type.V3_S2C_STATUS_DELETE,
                new JSONObject().put("status_id", status.get("status_id")).put("tag", status.opt("tag")));
    }
}
