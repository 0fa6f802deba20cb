package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.listener.PkgListener;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * 数据包管理：广播、单播、UDP传输
 */
public interface PkgManagerListener extends ManagerListener<PkgListener> {

    ///////////////////////////////////////////////////////////////////////////////
    //                                 广播                                       //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 广播数据包
     * @param obj Dictionary对象（String, Number）
     */
    void sendBroadcastPkg(String obj);

    /**
     * 广播数据包
     * @param obj Dictionary对象（String, Number）
     * @return
     */
    void sendBroadcastPkg(String obj, List<String> users, ReceiptListener<?> receiptListener);
    ///////////////////////////////////////////////////////////////////////////////
    //                                 单播                                       //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 发送单播数据包
     *
     * @param obj Dictionary对象（String, Number）
     * @param to 接收人uid
     */
    void sendUnicastPkg(String obj, String to);

    /**
     * 发送单播数据包,回调接收人数据是否发送成功
     *
     * @param obj Dictionary对象（String, Number）
     * @param to 接收人uid
     * @param receiptListener return uid string
     */
    void sendUnicastPkg(String obj, String to, ReceiptListener<?> receiptListener);

    ///////////////////////////////////////////////////////////////////////////////
    //                                UDP Pkg                                    //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 主推特定用户UDP数据包, 结果预计10ms
     *
     * @param obj Dictionary对象（String, Number）
     * @return
     */
    void sendBroadcastPkgWithSocket(String obj, List<String> users, ReceiptListener<?> receiptListener);

    /**
     * 主推特定用户UDP数据包, 结果为返回回执
     *
     * @param obj Dictionary对象（String, Number）
     * @param to 接收人uid
     * @return
     */
    void sendUnicastPkgWithSocket(String obj, String to, ReceiptListener<?> receiptListener);
}
