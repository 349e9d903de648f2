// Stands in for the Baidu auto-update SDK (no registry serves it): told when the update dialog flow is over.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
