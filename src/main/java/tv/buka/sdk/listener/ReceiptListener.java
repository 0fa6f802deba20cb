package tv.buka.sdk.listener;

///////////////////////////////////////////////////////////////////////////////
//                        Receipt Listener                                    //
/////////////////////////////////////////////////////////////////////////////

/**
 * 回执接口
 */
public interface ReceiptListener<T> {

    /**
     * 成功回调
     * @param data
     */
    void onSuccess(T data);

    /**
     * 错误回调
     * @param err
     */
    void onError(Object err);
}
