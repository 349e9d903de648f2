// Stands in for the afinal HTTP library's download callback (no registry serves it); the app's DownloadFile drives it.
package net.tsz.afinal.http;

/** Told of a transfer's start, progress (total and done bytes), result or failure, on the main thread. */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
