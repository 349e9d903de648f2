// Stands in for the Baidu update-check SDK (no registry serves it): the outcome of an update check.
package com.baidu.kirin.objects;

public enum KirinCheckState {
	ALREADY_UP_TO_DATE, ERROR_CHECK_VERSION, NEWER_VERSION_FOUND
}
