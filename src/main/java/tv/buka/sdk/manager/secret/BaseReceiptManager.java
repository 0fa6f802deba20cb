/*
 * Keeps a one-shot list of receipt listeners waiting for a backend reply; the next success or
 * error callback runs each waiting listener and then empties the list. Adding, running and
 * clearing all lock on this instance, so a listener added by another thread during a dispatch
 * waits and is kept for the following reply.
 */
package tv.buka.sdk.manager.secret;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.manager.Manager;

/**
 * 后台回执处理基础方法
 *
 */
public class BaseReceiptManager<T> extends Manager<T>{
	/**
	 * 回执监听器
	 */
	private List<ReceiptListener> receiptListenerArr = new ArrayList<ReceiptListener>();
	
	/**
	 * 后台回执:添加一个后台回执监听器。
	 * @param receiptListener 新的后台回执监听器
	 */
	public void secretAddReceiptListener(ReceiptListener receiptListener) {
		// A null listener is ignored, and an instance already in the list, as judged by contains
		// and equals, is not added a second time.
		if (receiptListener == null) {
			return;
		}
		synchronized (this) {
			if (receiptListenerArr.contains(receiptListener)) {
				return;
			}else{
				receiptListenerArr.add(receiptListener);
			}
			
		}
	}
	/**
	 * 后台回执：执行所有后台回执监听器，并在执行后删除监听器。
	 * @param object 回执成功信息
	 */
	public void onSecretExecuteReceiptListenerOnSuccess(Object object) {
		synchronized (this) {
			for (ReceiptListener receiptListener : receiptListenerArr) {
				receiptListener.onSuccess(object);
			}
			// The list is cleared only after every listener has run, so no listener is run again
			// for a later reply.
			receiptListenerArr.clear();
		}
	}
	/**
	 * 后台回执：执行所有后台回执监听器，并在执行后删除监听器。
	 * @param error 回执失败信息
	 */
	public void onSecretExecuteReceiptListenerOnError(Object error) {
		synchronized (this) {
			for (ReceiptListener<?> receiptListener : receiptListenerArr) {
				receiptListener.onError(error);
			}
			receiptListenerArr.clear();
		}
	}

}
