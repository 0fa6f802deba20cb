package tv.buka.sdk.listener;

/**
 * HttpUtils 的请求结果，在主线程回调；tag 为发请求时给出的命令号
 */
public interface NetWorkListener {

    /**
     * @param res 应答内容
     */
    void requestDidSuccess(String res, int tag);

    /**
     * @param res 失败描述（JSON）
     */
    void requestDidFailed(String res, int tag);
}
