/*
 * Adapts AsyncTask to a callback object: each lifecycle hook forwards unchanged to the
 * AsyncTaskSteps given to the constructor, so the behavior lives in that object, as
 * HttpUtils.getAsyncTask builds it.
 */
package tv.buka.sdk.utils;

import android.os.AsyncTask;

import java.util.HashMap;

public class NetWorkAsyncTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

	private AsyncTaskSteps asyncTaskSteps;
	
	/**
	 * The steps object must be non-null; every hook dereferences it without a check.
	 */
	public NetWorkAsyncTask(AsyncTaskSteps asyncTaskSteps){
		this.asyncTaskSteps = asyncTaskSteps;
	}
	
	/**
	 * Arguments passed to execute reach doInBackground as params, and the map it returns is what
	 * onPostExecute receives.
	 */
	public static interface AsyncTaskSteps{
		public void onPreExecute();
		public HashMap<String, Object> doInBackground(String... params);
		public void onPostExecute(HashMap<String, Object> hashMap);
		public void onProgressUpdate(Integer... values);
		public void onCancelled();
	}
	
	@Override
	public void onPreExecute() {
		asyncTaskSteps.onPreExecute();
	}

	@Override
	public HashMap<String, Object> doInBackground(String... params) {
		return asyncTaskSteps.doInBackground(params);
	}

	@Override
	public void onPostExecute(HashMap<String, Object> result) {
		asyncTaskSteps.onPostExecute(result);
	}

	@Override
	public void onCancelled() {
		asyncTaskSteps.onCancelled();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		asyncTaskSteps.onProgressUpdate(values);
	}
}
