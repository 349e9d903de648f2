/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null until the application object has been created.
 */
package cn.rentefen.BeeFramework;

import android.app.Application;
import android.content.Context;

public class BeeFrameworkApp extends Application {

	private static BeeFrameworkApp instance;

	public static BeeFrameworkApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}

	/**
	 * The debug view of the development environment (BeeQuery.environment() == 2); a release
	 * build has none.
	 */
	public void showBug(Context context) {
	}
}
