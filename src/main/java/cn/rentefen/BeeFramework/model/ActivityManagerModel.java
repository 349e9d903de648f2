/*
 * Holds one static list shared across the process; BaseActivity adds and removes its entries.
 */
package cn.rentefen.BeeFramework.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities between their onCreate and onDestroy (kept by BaseActivity).
 */
public class ActivityManagerModel {
	public static List<Activity> liveActivityList = new ArrayList<Activity>();
}
