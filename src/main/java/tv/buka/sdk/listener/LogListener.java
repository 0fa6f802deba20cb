package tv.buka.sdk.listener;

/**
 * 错误日志通知接口
 */
public interface LogListener {

    /**
     * @param level 级别
     * @param type 类型或错误码
     * @param errorString 内容
     */
    void onError(int level, int type, String errorString);
}
