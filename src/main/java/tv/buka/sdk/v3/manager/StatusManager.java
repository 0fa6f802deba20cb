/*
 * Keeps the room's statuses through BaseStatusManager and sends add and delete requests for them.
 * pushStatus and deleteStatus only send the room request. The local list changes later, when the
 * server's add, delete or update package reaches the matching onSecret method, which edits the
 * list and then tells the listeners. NetManager checks both requests for a login and a connection.
 */
package tv.buka.sdk.v3.manager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;
import tv.buka.sdk.listener.secret.SecretStatusManagerListener;
import tv.buka.sdk.manager.secret.BaseStatusManager;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.StatusAddBean;
import tv.buka.sdk.v3.entity.pkg.StatusDeleteBean;
import tv.buka.sdk.v3.entity.pkg.StatusUpdateBean;
import tv.buka.sdk.v3.manager.secret.NetManager;

/**
 * The local status list changes only through the status packages, which the server sends to every
 * member of the room, the pushing one included.
 */
public class StatusManager extends BaseStatusManager implements StatusManagerListener, SecretStatusManagerListener {

    @Override
    public List<Status> getStatusArr(String tag) {
        return super.getStatusArr(tag);
    }

    @Override
    public void pushStatus(String tag, String statusExtend) {
        // A null receipt is accepted, since the wrapper below checks it before each call.
        pushStatus(tag, statusExtend, null);
    }

    /**
     * @param receiptListener 成功时得到新状态的status_id
     */
    @Override
    public void pushStatus(String tag, String statusExtend, final ReceiptListener<String> receiptListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("tag", tag);
            object.put("status_extend", statusExtend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The wrapper reduces the whole response body to the new status_id. The list itself gains
        // the status only when the add package comes back through onSecretStatusAdd.
        NetManager.getInstance().roomRequest(Url.getInstance().roomStatusAdd(), object, new ReceiptListener<String>() {
            @Override
            public void onSuccess(String res) {
                if (receiptListener != null) {
                    // optString yields "" when the answer has no status_id.
                    receiptListener.onSuccess(ResponseUtils.getJSONObject(res).optString("status_id"));
                }
            }

            @Override
            public void onError(Object error) {
                if (receiptListener != null) {
                    receiptListener.onError(error);
                }
            }
        });
    }

    @Override
    public void deleteStatus(String statusId) {
        deleteStatus(statusId, null);
    }

    @Override
    public void deleteStatus(String statusId, ReceiptListener<?> receiptListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("status_id", statusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null receiptListener is passed on, and NetManager then drops both the answer and any
        // error.
        NetManager.getInstance().roomRequest(Url.getInstance().roomStatusDelete(), object, receiptListener);
    }

    @Override
    public void onSecretStatusAdd(Object statusAddBean) {
        Status status = ((StatusAddBean) statusAddBean).toStatus();
        // The list is updated before the listeners run, so a listener that reads getStatusArr
        // already finds the new status.
        addStatus(status);
        onStatusAdd(status);
    }

    @Override
    public void onSecretStatusDelete(Object statusDeleteBean) {
        // removeStatus returns null for an id not in the list, such as a second delete of the same
        // status. In that case no listener is told.
        Status status = removeStatus(((StatusDeleteBean) statusDeleteBean).toStatus());
        if (status != null) {
            onStatusDelete(status);
        }
    }

    /**
     * The change goes onto a clone, so the listeners get the old and the new status as two objects.
     */
    @Override
    public void onSecretStatusChanged(Object statusUpdateBean) {
        StatusUpdateBean bean = (StatusUpdateBean) statusUpdateBean;
        Status oldStatus = getStatus(bean.getStatus_id());
        // An update for a status not held locally is dropped.
        if (oldStatus == null) {
            return;
        }
        Status status = bean.changeStatus(oldStatus.clone());
        // The clone is stored, so oldStatus, which the listeners get as their first argument,
        // keeps its earlier values.
        changeStatus(status);
        onStatusChanged(oldStatus, status);
    }

    /**
     * The three below are protected in BaseStatusManager; overriding them here lets UserManager,
     * in this package, reach them.
     */
    @Override
    protected void clearStatusArr() {
        super.clearStatusArr();
    }

    @Override
    protected void removeStatusBySessionId(String sessionId) {
        super.removeStatusBySessionId(sessionId);
    }

    @Override
    protected void addStatus(Status status) {
        super.addStatus(status);
    }
}
