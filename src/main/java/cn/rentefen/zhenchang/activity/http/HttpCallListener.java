/*
 * Callback that receives the result of an HTTP call as one string.
 */
package cn.rentefen.zhenchang.activity.http;

public interface HttpCallListener {
	public void onReceived(String result);
}
