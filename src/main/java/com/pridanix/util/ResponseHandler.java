/*
 * ResponseHandler is a base callback for a network request whose subclasses implement
 * callbackSuccess and callbackError. Built with an activity and the flag true, it shows a spinner.
 * response() dismisses the spinner, then routes the result on the activity's UI thread, or on the
 * caller's thread when there is no activity. Status 200 is parsed as JSON, a negative status
 * passes errorMsg on, and any other code gets a short label. Every non-200 outcome also shows a
 * network toast when the flag was true.
 */
package com.pridanix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.pridanix.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler {

	private boolean showErrorToast;
	private Activity activity;
	protected LoadingDialog progressDialog;


	public ResponseHandler(Activity activity) {
		attachActivity(activity, true);
	}

	public ResponseHandler(Activity activity, boolean showToast) {
		attachActivity(activity, showToast);
	}

	private void handleSuccess(String response) {
		try {
			// A body that is not a JSON object is reported as callbackError("JSONException")
			// instead.
			callbackSuccess(new JSONObject(response));
		} catch (JSONException e) {
			callbackError("JSONException");
			e.printStackTrace();
		}
	}

	public abstract void callbackSuccess(JSONObject result);

	private void handleResponse(String response, int statusCode, String errorMsg) {

		// A negative code means no HTTP status arrived; the caller's errorMsg is forwarded
		// unchanged.
		if (statusCode < 0) {
			this.callbackError(errorMsg);
		} else {
			switch (statusCode) {
				case 200: {
					handleSuccess(response);
					return;
				}
				case 408:
				case 500:
				case 502:
				case 503:
				case 504:
				// Every code other than 200 lands here, e.g. 404 yields the unknown-response
				// label.
				default: {
					String code = "";
					if (statusCode == 408) {
						code = "client timeout 408";
					} else if (statusCode == 500) {
						code = "server error 500";
					} else if (statusCode == 502) {
						code = "bad gateway 502";
					} else if (statusCode == 503) {
						code = "unavailable 503";
					} else if (statusCode == 504) {
						code = "gateway timeout 504";
					} else {
						code = " **unknown response code**.";
					}

					callbackError(code);
				}
			}
		}

		// Reached only for non-200 outcomes, because the 200 case returns early.
		if (null != activity && showErrorToast) {
			Toast.makeText(this.activity, "网络状态不佳，请检查网络！", Toast.LENGTH_LONG).show();
		}
	}

	protected void dismissProgress() {
		// The spinner is dismissed also when its activity is finishing, so its window does not
		// leak; a finishing activity's reference is then dropped.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (activity != null && activity.isFinishing()) {
			progressDialog = null;
		}
	}

	protected void attachActivity(Activity a, boolean showToast) {
		activity = a;
		showErrorToast = showToast;
		// The same flag controls both the initial spinner and the later error toast.
		if (activity != null && showToast) {
			showDefaultProgress();
		}
	}

	protected void showProgress(boolean useDefaultLayout, String message) {
		if (!activity.isFinishing() || progressDialog == null) {
			progressDialog = new LoadingDialog(activity, useDefaultLayout);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The message is applied only without the default layout.
		if (message != null && !useDefaultLayout) {
			progressDialog.setMessage(message);
		}

		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void showDefaultProgress() {
		showProgress(true, null);
	}

	public abstract void callbackError(String error);

	public void response(final String response, final int statusCode, final String errorMsg) {
		// Runs on the caller's thread before switching to the UI thread.
		dismissProgress();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleResponse(response, statusCode, errorMsg);
				}
			});
		} else {
			handleResponse(response, statusCode, errorMsg);
		}
	}

}
