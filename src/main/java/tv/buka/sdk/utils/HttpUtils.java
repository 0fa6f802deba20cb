/*
 * Runs HTTP GET and POST through Apache Commons HttpClient, either blocking (getUrl) or in a
 * NetWorkAsyncTask built by getAsyncTask. The private get and post wrap each outcome in a
 * ResponseBean, which the task's background step stores in a map under kResult. On the UI thread
 * that bean is routed to a NetWorkListener as success or failure, tagged with the caller's Cmd.
 */
package tv.buka.sdk.utils;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.listener.NetWorkListener;

public class HttpUtils {

	public static AsyncTask<String, Integer, HashMap<String, Object>> request;
	/**
	 * Map key under which doInBackground stores the ResponseBean for onPostExecute to read.
	 */
	private static final String kResult = "kResult";
	private static final String GET = "GET";
	private static final String POST = "POST";
	private static final String CHARSET = "UTF-8";

	/**
	 * @Remarks 根据URL获取数据（同步方法） 失败返回null
	 */
	public static String getUrl(String url,String charset) {
		// Runs on the calling thread and can block for up to the connection and read timeouts;
		// null for any non-200 status or exception.
		ResponseBean responseBean = get(url,charset);
		if (responseBean instanceof ResponseSuccessBean) {
			return responseBean.getReply_args();
		}
		return null;
	}
	
	/**
	 * Both timeouts are in milliseconds and applied to every fresh HttpClient built by get and
	 * post.
	 */
	private static final int ConnectionTimeout = 5000;// 设置请求超时5秒钟
	private static final int SoTimeout = 5000; // 设置等待数据超时5秒钟

	/**
	 * Outcome mapping shared with get: status 200 gives a ResponseSuccessBean with the body
	 * decoded in charset; another status gives its code and status text; an exception gives code
	 * -1 and its message.
	 */
	private static ResponseBean post(String url, byte[] tlv,String charset){
		
		HttpClient httpclient = new HttpClient();
        // 连接超时
        httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(ConnectionTimeout); 
        // 读取超时 
        httpclient.getHttpConnectionManager().getParams().setSoTimeout(SoTimeout);
       
        PostMethod post = new PostMethod(url); 
        if (tlv!=null) {
        	post.setRequestBody(new ByteArrayInputStream(tlv));
		}
        post.getParams().setParameter("http.protocol.content-charset", charset);
        String request_args = "";
        try {
            // The body is decoded back to text only so it can be reported in the bean; a null body
            // is recorded as "".
            request_args = tlv==null?"":new String(tlv,charset);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
	    try { 
	    	int result = httpclient.executeMethod(post);
			if (result == 200) {
				return new ResponseSuccessBean(request_args, new String(post.getResponseBody(), charset), POST, url);
			}else {
				return new ResponseBean(post.getStatusCode(), request_args, post.getStatusText(), POST, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseBean(-1, request_args, e.getMessage(), POST, url);
		}finally {
			// 释放连接
			post.releaseConnection();
			// Runs after either return; a zero idle time closes any connection left idle by the
			// release above.
			httpclient.getHttpConnectionManager().closeIdleConnections(0);
		}
	}

	private static ResponseBean get(String url,String charset) {
		
		HttpClient httpclient = new HttpClient();
        // 连接超时
        httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(ConnectionTimeout); 
        // 读取超时 
        httpclient.getHttpConnectionManager().getParams().setSoTimeout(SoTimeout);
        GetMethod getMethod = new GetMethod(url);
        getMethod.getParams().setParameter("http.protocol.content-charset", charset);
        
        // GET sends no body, so its beans always carry "" as request_args.
        String request_args = "";
       
	    try { 
	    	int result = httpclient.executeMethod(getMethod);
			if (result == 200) {
				return new ResponseSuccessBean(request_args, new String(getMethod.getResponseBody(), charset), GET, url);
			}else {
				return new ResponseBean(getMethod.getStatusCode(), request_args, getMethod.getStatusText(), GET, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseBean(-1, request_args, e.getMessage(), GET, url);
		}finally {
			// 释放连接
			getMethod.releaseConnection();
			httpclient.getHttpConnectionManager().closeIdleConnections(0);
		}
	}

	public static void startPostAsyncRequest(String url,String json,int Cmd,NetWorkListener onNetWorkListener){
		BukaSDK.errorLog(url);
		if (json!=null) {
			try {
				JSONObject obj = new JSONObject(json);
				Iterator<String> iter = obj.keys();
				String query = "";
				while (iter.hasNext()) {
					String key = iter.next();
					if (obj.getString(key)==null) {
						continue;
					}
					if (query.length()>0) {
						query += "&";
					}else {
						query += "?";
					}
					
					query += key;
					query += "=";
					query += obj.getString(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The POST body is json's bytes whether or not the key loop above parsed it, since a
		// JSONException there is only printed; a null json sends no body.
		NetWorkAsyncTask request = getAsyncTask(url, json==null?null:json.getBytes(), Cmd, CHARSET, onNetWorkListener,null,POST);
		request.execute();
	}
	
	public static void startPostAsyncRequest(String url,int Cmd,NetWorkListener onNetWorkListener){
		NetWorkAsyncTask request = getAsyncTask(url, null, Cmd, CHARSET, onNetWorkListener,null,POST);
		request.execute();
	}
	
	public static void startGetAsyncRequest(String url,int Cmd,NetWorkListener onNetWorkListener){
		NetWorkAsyncTask request = getAsyncTask(url, null, Cmd, CHARSET, onNetWorkListener,null,GET);
		request.execute();
	}
	
	/**
	 * Builds the task but does not start it; callers call execute, which runs doInBackground on a
	 * worker thread and onPostExecute on the UI thread.
	 */
	private static NetWorkAsyncTask getAsyncTask(String url,byte[] tlv,int Cmd,String charset,NetWorkListener onNetWorkListener,List<Cookie> cookies,final String method){
		return new NetWorkAsyncTask(new NetWorkAsyncTask.AsyncTaskSteps() {
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public HashMap<String, Object> doInBackground(String... params) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// Only "GET" and "POST" fill the map; any other method leaves kResult absent, so
				// onPostExecute sees null and reports failure.
				if (method.equals(GET)) {
					hashMap.put(kResult, get(url,charset));
				}
				if (method.equals(POST)) {
					hashMap.put(kResult, post(url, tlv, charset));
				}
				return hashMap;
			}
			
			@Override
			public void onPostExecute(HashMap<String, Object> hashMap) {
				if (onNetWorkListener!=null) {
					ResponseBean responseBean = (ResponseBean)hashMap.get(kResult);
					// A ResponseSuccessBean hands the raw body to requestDidSuccess; any other
					// bean, including -1 exception results, goes to requestDidFailed as
					// JsonUtils.toJson output.
					if (responseBean instanceof ResponseSuccessBean) {
						onNetWorkListener.requestDidSuccess(responseBean.getReply_args(), Cmd);
					}else {
						onNetWorkListener.requestDidFailed(JsonUtils.toJson(responseBean), Cmd);
					}
				}
			}
			
			@Override
			public void onProgressUpdate(Integer... values) {
			}
			
			@Override
			public void onCancelled() {
			}
		});
	}
}
