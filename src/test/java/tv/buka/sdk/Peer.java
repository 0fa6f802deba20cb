package tv.buka.sdk;

import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.v3.manager.secret.NetManager;
import tv.buka.stubs.ShadowSignalJNI;

/**
 * The second user in a room: a bare client of the server stand-in, since one process holds one SDK.
 * It speaks the same wire as the SDK: TLV packages over TCP, JSON over HTTP with its session_token.
 */
class Peer implements AutoCloseable {

    final String sessionId;
    private final String token;
    private final Socket socket;
    private final Queue<PackageBean> packages = new ConcurrentLinkedQueue<>();

    Peer(String userId) throws Exception {
        socket = new Socket(NetManager.getInstance().getHttpIp(), NetManager.getInstance().getSignalPort());
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    packages.add(new PackageBean(ShadowSignalJNI.readTlv(in)));
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(Type.V3_C2S_SUBSCRIBE, new JSONObject().put("use_id", userId));
        JSONObject session = next(Type.V3_S2C_SESSION);
        sessionId = session.getString("session_id");
        token = session.getString("session_token");
    }

    void send(char type, JSONObject content) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(PackageBean.writeTlv(type, content.toString()));
        out.flush();
    }

    /**
     * The content of the next package of this type; packages of other types before it are passed
     * over. The SDK's main looper runs meanwhile.
     */
    JSONObject next(char type) throws JSONException {
        PackageBean[] found = new PackageBean[1];
        BukaTestCase.await(() -> {
            for (PackageBean bean = packages.poll(); bean != null; bean = packages.poll()) {
                if ((char) (bean.getType() & 0xff) == type) {
                    found[0] = bean;
                    return true;
                }
            }
            return false;
        });
        return new JSONObject(found[0].getContent());
    }

    /**
     * POSTs to the stand-in's HTTP API with this peer's session_token and returns the answer.
     */
    String post(String path, JSONObject body) throws IOException, JSONException {
        URL url = new URL("http://" + NetManager.getInstance().getHttpIp() + ":" + NetManager.getInstance().getHttpPort() + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.put("session_token", token).toString().getBytes(StandardCharsets.UTF_8));
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertNotNull(answer);
        return answer;
    }

    String join(String roomId, String userExtend) throws Exception {
        return post("room/user/add.do", new JSONObject().put("room_sdk_id", roomId).put("user_extend", userExtend));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
