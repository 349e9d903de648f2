// Stands in for the ActiveAndroid ORM library (no registry serves it): opens the app's SQLite database.
package cn.external.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the one database of the app. initialize is called by the application's onCreate; tables are
 * made the first time a class is saved or queried (TableInfo).
 */
public final class ActiveAndroid {

	/**
	 * The name is fixed here, while the library reads it from the manifest's AA_DB_NAME entry and
	 * falls back to Application.db.
	 */
	public static final String DATABASE_NAME = "zhenchang.db";

	private static Context sContext;
	private static SQLiteDatabase sDatabase;
	// tables checked against their class since the database was opened
	static final Set<String> sTables = new HashSet<String>();

	private ActiveAndroid() {
	}

	/** Opens (or creates) the database in the app's data folder. A second call with another application reopens it. */
	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sDatabase != null && sDatabase.isOpen() && app == sContext) {
			return;
		}
		dispose();
		sContext = app;
		sDatabase = app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	/** Closes the database; the next initialize opens it again. */
	public static synchronized void dispose() {
		if (sDatabase != null && sDatabase.isOpen()) {
			sDatabase.close();
		}
		sDatabase = null;
		sContext = null;
		sTables.clear();
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (sDatabase == null || !sDatabase.isOpen()) {
			if (sContext == null) {
				throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
			}
			sTables.clear();
			sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return sDatabase;
	}
}
