/*
 * Sends each error report to every registered LogListener, in registration order.
 */
package tv.buka.sdk.manager;

import tv.buka.sdk.listener.LogListener;

public class LogManager extends Manager<LogListener> {

    public void onSecretError(int level, int type, String errorString) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onError(level, type, errorString);
        }
    }

    public void onSecretError(String errorString) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            // The short form reports with level 5 and type 0.
            getListenerArr().get(i).onError(5, 0, errorString);
        }
    }
}
