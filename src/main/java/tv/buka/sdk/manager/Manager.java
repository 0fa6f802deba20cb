/*
 * Keeps an ordered list of listeners without duplicates, which subclasses walk to dispatch events.
 */
package tv.buka.sdk.manager;

import java.util.ArrayList;

public class Manager<L> {
    /**
     * 监听器集合
     */
    protected ArrayList<L> listenerArr = new ArrayList<>();

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(L listener) {
        //去重操作、可变长度数组
        if (!listenerArr.contains(listener)) {
            // contains compares with equals, so a listener equal to one already held is ignored.
            listenerArr.add(listener);
        }
    }

    /**
     * 移除监听器
     *
     * @param listener
     */
    public void removeListener(L listener) {
        listenerArr.remove(listener);
    }

    /**
     * 清除所有监听器
     */
    public void clearListener() {
        listenerArr.clear();
    }

    public ArrayList<L> getListenerArr() {
        // Returns the live field itself, not a copy.
        return listenerArr;
    }
}
