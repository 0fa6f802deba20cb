/*
 * Keeps statuses grouped by tag in a map from tag to list, and passes status add, delete and
 * change events to every status listener. The data methods never fire events, so a caller updates
 * the map and fires the matching event itself. getStatus and changeStatus match by status id
 * across every tag, while removeStatus searches only the list under the given status's tag.
 */
package tv.buka.sdk.manager.secret;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.manager.Manager;

public class BaseStatusManager extends Manager<StatusListener> {
	/**
	 * 状态：添加一个状态
	 * @param status 新的状态
	 */
	protected void onStatusAdd(Status status) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onStatusAdd(status);
		}
	}

	/**
	 * 状态：删除一个状态
	 * @param status 被删除的用户状态
	 */
	protected void onStatusDelete(Status status) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onStatusDelete(status);
		}
	}
	
	/**
	 * 状态：改变一个用户状态
	 * @param oldStatus 改变前用户状态
	 * @param status    改变后用户状态
	 */
	protected void onStatusChanged(Status oldStatus ,Status status) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onStatusChanged(oldStatus, status);
		}
	}

	
	/**
	 * removeStatus and removeStatusBySessionId drop a tag once its list becomes empty.
	 * removeStatusBySessionId reassigns this field to a new map.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<Status>> statusMap = new ConcurrentHashMap<String, CopyOnWriteArrayList<Status>>();
	/**
	 * 数据：清空状态列表
	 */
	protected void clearStatusArr() {
		statusMap.clear();
	}
	/**
	 * 数据：获取某一指标的状态
	 * @param tag 指标的名称
	 */
	protected List<Status> getStatusArr(String tag) {
		// Returns null both for a null tag and for a tag with no statuses, never an empty list.
		// Otherwise it returns the live list held in the map.
		if (tag == null) {
			return null;
		}
		return statusMap.get(tag);
	}
	
	/**
	 * 数据：从最尾部添加一个状态到列表中
	 * @param status 一个新的状态信息
	 */
	protected void addStatus(Status status) {
		if (status == null) {
			return;
		}
		CopyOnWriteArrayList<Status> arr;
		// Example: the first status tagged "a" creates a new list and stores it under "a". A
		// second status tagged "a" is appended to that same list, and the put stores the same list
		// object again.
		if (statusMap.containsKey(status.getTag())) {
			arr = statusMap.get(status.getTag());
		}else{
			arr= new CopyOnWriteArrayList<Status>();
		}
		arr.add(status);
		statusMap.put(status.getTag(), arr);
	}
	/**
	 * 数据：删除状态
	 * @param status 要删除的状态信息
	 * @return 被删除的状态，未找到返回null
	 */
	protected Status removeStatus(Status status) {
		// Searches only under the given status's tag and removes the first entry with the same
		// status id. Example: under tag "a" holding [s1, s2], removing s1 keeps "a" with [s2], and
		// then removing s2 drops "a". Returns null if the tag is absent or no id matches.
		if (statusMap.containsKey(status.getTag())) {
			Status _status = null;
			CopyOnWriteArrayList<Status> arr = statusMap.get(status.getTag());
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i).getStatus_id().equals(status.getStatus_id())) {
					_status = arr.remove(i);
					break;
				}
			}
			
			if (arr.size() == 0) {
				statusMap.remove(status.getTag());
			}else{
				statusMap.put(status.getTag(), arr);
			}
			return _status;
		}
		return null;
	}
	/**
	 * 数据：删除某一会话的所有状态
	 * @param sessionId 会话ID
	 */
	protected void removeStatusBySessionId(String sessionId) {
		// Builds a new map that keeps, for each tag, only the statuses whose session id differs
		// from sessionId, drops tags left empty, then swaps the field. Example: if "a" holds
		// statuses from sessions X and Y, removing X leaves "a" with only Y's, and a tag holding
		// only X's statuses disappears.
		Iterator<Map.Entry<String, CopyOnWriteArrayList<Status>>> iter = statusMap.entrySet().iterator();
		ConcurrentHashMap<String, CopyOnWriteArrayList<Status>> newStatusMap = new ConcurrentHashMap<String, CopyOnWriteArrayList<Status>>();
		while (iter.hasNext()) {
			Map.Entry<String, CopyOnWriteArrayList<Status>> entry = iter.next();
			CopyOnWriteArrayList<Status> arr = new CopyOnWriteArrayList<Status>();
			for (int i = 0; i < entry.getValue().size(); i++) {
				if (!entry.getValue().get(i).getSession_id().equals(sessionId)) {
					arr.add(entry.getValue().get(i));
				}
			}
			if (arr.size() >0) {
				newStatusMap.put(entry.getKey(), arr);
			}
		}
		statusMap = newStatusMap;
	}

	/**
	 * 数据：用新的状态替换原状态列表中指定的某一个状态
	 * @param status 被替换的新状态
	 */
	protected Status changeStatus(Status status) {
		// Swaps the first status with a matching id, in any tag, into the same index and returns
		// the old status. The new status stays in the old one's list even if its own tag differs.
		// Returns null and changes nothing when no id matches.
		Iterator<Map.Entry<String, CopyOnWriteArrayList<Status>>> iter = statusMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CopyOnWriteArrayList<Status>> entry = iter.next();
			for (int i = 0; i < entry.getValue().size(); i++) {
				Status _status = entry.getValue().get(i);
				if (_status.getStatus_id().equals(status.getStatus_id())) {
					entry.getValue().remove(i);
					entry.getValue().add(i, status);
					statusMap.put(entry.getKey(), entry.getValue());
					return _status;
				}
			}
		}
		return null;
	}

	/**
	 * 数据：按状态ID查找状态
	 * @param statusId 状态ID
	 * @return 找到的状态，未找到返回null
	 */
	protected Status getStatus(String statusId) {
		Iterator<Map.Entry<String, CopyOnWriteArrayList<Status>>> iter = statusMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CopyOnWriteArrayList<Status>> entry = iter.next();
			for (Status status : entry.getValue()) {
				// A null statusId scans every entry and returns null, since nothing matches.
				if (statusId != null && statusId.equals(status.getStatus_id())) {
					return status;
				}
			}
		}
		return null;
	}
}
