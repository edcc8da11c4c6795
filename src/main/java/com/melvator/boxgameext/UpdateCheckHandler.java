/*
 * Handles the reply from the plugin update API. When status is 200, updateFlag is true and
 * updateUrl is present, it shows the progress dialog and starts at most one DownloadTask. In every
 * other success or failure case it binds the order service if it is not bound yet. This handler
 * therefore does not bind the service while an update is being downloaded.
 */
package com.melvator.boxgameext;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.melvator.boxgameext.util.DownloadTask;
import com.melvator.boxgameext.util.ProgressDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新
 */
class UpdateCheckHandler extends JsonHttpResponseHandler {
	
	final BoxGameManager manager;
	
	UpdateCheckHandler(BoxGameManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		int status = response.optInt("status");
		if (status == 200) {
			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				boolean isUpdate = data.optBoolean("updateFlag");
				// With a null default, a missing updateUrl yields null, which skips the download.
				String downloadUrl = data.optString("updateUrl", null);
				if (isUpdate && downloadUrl != null) {
					ProgressDialog.getInstance(manager.context).showProgress("盒子游戏插件升级中，请稍后...", false);
					ProgressDialog.getInstance(manager.context).setPercentVisible(true);
					ProgressDialog.getInstance(manager.context).setPercent(0);
					// A task that is already running is not replaced, but the dialog is still
					// reset to 0%.
					if (manager.updateTask == null) {
						manager.updateTask = new DownloadTask(downloadUrl, manager.downloadCallback);
						// From Honeycomb on, execute runs AsyncTasks one at a time, so the thread
						// pool executor keeps the download from waiting behind other tasks.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							manager.updateTask.execute();
						} else {
							manager.updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
					// Returning here skips the bind, and binding then waits for a later call such
					// as sendOrder.
					return;
				}
			}
		}
		if (manager.service == null) {
			Log.d("IOrderInfoService", "getmService: 2");
			manager.bindOrderService();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
		// Each failure form of the update check falls back to binding, so a failed check does not
		// block the order service.
		if (manager.service == null) {
			Log.d("IOrderInfoService", "getmService: 2");
			manager.bindOrderService();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
		if (manager.service == null) {
			Log.d("IOrderInfoService", "getmService: 2");
			manager.bindOrderService();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (manager.service == null) {
			Log.d("IOrderInfoService", "getmService: 2");
			manager.bindOrderService();
		}
	}

}
