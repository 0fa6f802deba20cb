/*
 * Builds the HTTP endpoint strings the SDK calls, from one shared instance returned by
 * getInstance. Most room and session endpoints add a fixed path to a base built from NetManager's
 * HTTP ip and port. That base is read fresh on every call, so each URL follows whatever address
 * NetManager holds at that moment. The two server-selection methods first return a URL set on
 * BukaSDK, and only build a default when none is set.
 */
package tv.buka.sdk.v3.config;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.v3.manager.secret.NetManager;

public class Url {

    /**
     * The holder class is initialized by the JVM on the first getInstance call, so the single Url
     * is created lazily, exactly once, with no locking.
     */
    private static class LazyHolder {
        private static final Url INSTANCE = new Url();
    }

    public final static Url getInstance() {
        return LazyHolder.INSTANCE;
    }

    public String sdkBaseUrl() {
        return String.format("http://%s:%s/", NetManager.getInstance().getHttpIp(), NetManager.getInstance().getHttpPort());
    }

    //// 信令服务列表选择
    public String serverSelect() {
        // Any non-null override wins as is, even an empty string; only null falls through to the
        // built default.
        if (BukaSDK.getSingalServerGroupUrl() != null)
            return BukaSDK.getSingalServerGroupUrl();
        // The fallback uses NetManager's road-mark address and port, not the HTTP pair used by
        // sdkBaseUrl.
        return String.format("http://%s:%s/buka/signaling/server/select.do", NetManager.getInstance().getRoadMarkIp(), NetManager.getInstance().getRoadMarkPort());
    }

    //// 媒体服务列表选择
    public String mediaServerSelect() {
        if (BukaSDK.getMediaServerGroupUrl() != null)
            return BukaSDK.getMediaServerGroupUrl();
        // The fallback is a fixed host that does not depend on NetManager.
        return "http://schedulers.vendor.example/v1/server/group";
    }

    //// 信令服务验证
    public String assistOk(String ip) {
        // The host comes from the caller, but the port is always NetManager's HTTP port.
        return String.format("http://%s:%s/assist/ok.do", ip, NetManager.getInstance().getHttpPort());
    }

    //// 信令会话订阅
    public String sessionSubscribe(String ip, int port) {
        // Both host and port come from the caller, and NetManager is not consulted.
        return String.format("http://%s:%s/session/subscribe.do", ip, port);
    }

    //// 房间用户添加
    public String roomUserAdd() {
        // This and every method below join a path onto sdkBaseUrl, so changing NetManager's HTTP
        // address moves all of them together.
        return sdkBaseUrl() + "room/user/add.do";
    }

    //// 房间用户查询
    public String roomUserSelect() {
        return sdkBaseUrl() + "room/user/select.do";
    }

    //// 房间用户修改
    public String roomUserUpdate() {
        return sdkBaseUrl() + "room/user/update.do";
    }

    //// 房间用户删除
    public String roomUserDelete() {
        return sdkBaseUrl() + "room/user/delete.do";
    }

    //// 房间单播聊天
    public String roomChatUnicast() {
        return sdkBaseUrl() + "room/chat/unicast.do";
    }

    //// 房间广播聊天
    public String roomChatBroadcast() {
        return sdkBaseUrl() + "room/chat/broadcast.do";
    }

    //// 房间单播命令
    public String roomRpcUnicast() {
        return sdkBaseUrl() + "room/rpc/unicast.do";
    }

    //// 会话单播命令
    public String sessionRpcUnicast() {
        return sdkBaseUrl() + "session/rpc/unicast.do";
    }

    //// 房间广播命令
    public String roomRpcBroadcast() {
        return sdkBaseUrl() + "room/rpc/broadcast.do";
    }

    //// 房间删除快照
    public String roomSnapshotDelete() {
        return sdkBaseUrl() + "room/snapshot/delete.do";
    }

    //// 房间单播透传
    public String roomPkgUnicast() {
        return sdkBaseUrl() + "room/pkg/unicast.do";
    }

    //// 会话单播透传
    public String sessionPkgUnicast() {
        return sdkBaseUrl() + "session/pkg/unicast.do";
    }

    //// 房间广播透传
    public String roomPkgBroadcast() {
        return sdkBaseUrl() + "room/pkg/broadcast.do";
    }

    //// 房间删除状态
    public String roomStatusDelete() {
        return sdkBaseUrl() + "room/status/delete.do";
    }

    //// 房间添加状态
    public String roomStatusAdd() {
        return sdkBaseUrl() + "room/status/add.do";
    }

    public String onlyIndex() {
        return sdkBaseUrl() + "only/index.do";
    }

}
