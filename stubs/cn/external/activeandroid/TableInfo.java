// Stands in for the ActiveAndroid ORM library (no registry serves it): maps Model classes to tables and rows.
package cn.external.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Column fields are the @Column fields of the class and its superclasses. Strings, numbers and
 * booleans are stored natively (booleans as 0/1), Model fields as their toJson() text and lists as
 * a JSON array; a NULL column leaves the field as the constructor set it. Every table has the row
 * id column "_id".
 */
public final class TableInfo {

	/**
	 * The library names its id column Id by default, not _id.
	 */
	public static final String ROW_ID = "_id";

	private TableInfo() {
	}

	public static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	public static List<Field> columnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Column column = f.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(f.getModifiers()) || !names.add(column.name().toLowerCase())) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	/** The database, with the class's table made (and missing columns added) if need be. */
	public static SQLiteDatabase open(Class<?> type) {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		String table = tableName(type);
		synchronized (ActiveAndroid.class) {
			if (ActiveAndroid.sTables.contains(table)) {
				return db;
			}
			// The library makes every table when the database is created and changes columns only
			// through migration scripts, while here each table is made, and missing columns added,
			// the first time its class is used.
			List<Field> fields = columnFields(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
					.append(" (").append(ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields) {
				sql.append(", ").append(columnDef(f));
			}
			db.execSQL(sql.append(")").toString());

			Set<String> present = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
			try {
				while (c.moveToNext()) {
					present.add(c.getString(c.getColumnIndex("name")).toLowerCase());
				}
			} finally {
				c.close();
			}
			for (Field f : fields) {
				Column column = f.getAnnotation(Column.class);
				if (!present.contains(column.name().toLowerCase())) {
					// SQLite cannot add a UNIQUE column to an existing table
					db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(column.name()) + " " + sqlType(f.getType()));
				}
			}
			ActiveAndroid.sTables.add(table);
		}
		return db;
	}

	/** Inserts the object's row, or updates the row it was loaded from or saved to. */
	public static void save(Model model) {
		Class<?> type = model.getClass();
		SQLiteDatabase db = open(type);
		String table = tableName(type);
		ContentValues values = new ContentValues();
		for (Field f : columnFields(type)) {
			put(values, f.getAnnotation(Column.class).name(), get(f, model));
		}
		if (model.mRowId != null) {
			int n = db.updateWithOnConflict(quote(table), values, ROW_ID + " = ?",
					new String[] { String.valueOf(model.mRowId) }, SQLiteDatabase.CONFLICT_REPLACE);
			if (n > 0) {
				return;
			}
		}
		// The library's save returns the new row id, while here it is only kept in mRowId, and a
		// failed insert leaves mRowId as it was.
		long rowId = db.insertWithOnConflict(quote(table), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId != -1) {
			model.mRowId = rowId;
		}
	}

	/** Builds an object of the class from the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		T model = newInstance(type);
		int idIndex = cursor.getColumnIndex(ROW_ID);
		if (idIndex != -1 && !cursor.isNull(idIndex)) {
			model.mRowId = cursor.getLong(idIndex);
		}
		for (Field f : columnFields(type)) {
			int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
			if (i == -1 || cursor.isNull(i)) {
				continue;
			}
			try {
				f.set(model, read(f, cursor, i));
			} catch (Exception e) {
				// a value that no longer fits the field leaves the field as it was
			}
		}
		return model;
	}

	/** A bound argument as the text SQLite compares with the column (booleans 0/1, Models as JSON). */
	public static String argument(Object value) {
		Object v = toSql(value);
		return v == null ? null : String.valueOf(v);
	}

	public static Object[] arguments(Object[] args) {
		Object[] out = new Object[args == null ? 0 : args.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = toSql(args[i]);
		}
		return out;
	}

	public static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	static <T> T newInstance(Class<T> type) {
		try {
			java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + type.getName(), e);
		}
	}

	private static String columnDef(Field f) {
		Column column = f.getAnnotation(Column.class);
		String def = quote(column.name()) + " " + sqlType(f.getType());
		// A UNIQUE conflict always replaces the old row here, while the library uses the column's
		// onUniqueConflict setting, which defaults to FAIL.
		return column.unique() ? def + " UNIQUE ON CONFLICT REPLACE" : def;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static Object get(Field f, Object model) {
		try {
			return f.get(model);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object toSql(Object v) {
		if (v == null || v instanceof String || v instanceof Number) {
			return v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		try {
			if (v instanceof Model) {
				// The library stores a Model field as the id of the related row, not as that
				// object's JSON text.
				return ((Model) v).toJson().toString();
			}
			// The library has no built-in list columns and needs a type serializer for them, while
			// here a collection is stored as a JSON array.
			if (v instanceof Collection) {
				JSONArray array = new JSONArray();
				for (Object item : (Collection<?>) v) {
					array.put(item instanceof Model ? ((Model) item).toJson() : item);
				}
				return array.toString();
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return String.valueOf(v);
	}

	private static void put(ContentValues values, String key, Object value) {
		Object v = toSql(value);
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof Integer) {
			values.put(key, (Integer) v);
		} else if (v instanceof Long) {
			values.put(key, (Long) v);
		} else if (v instanceof Short) {
			values.put(key, (Short) v);
		} else if (v instanceof Byte) {
			values.put(key, (Byte) v);
		} else if (v instanceof Double) {
			values.put(key, (Double) v);
		} else if (v instanceof Float) {
			values.put(key, (Float) v);
		} else {
			values.put(key, String.valueOf(v));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Field f, Cursor c, int i) throws JSONException {
		Class<?> t = f.getType();
		if (t == String.class) return c.getString(i);
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == short.class || t == Short.class) return c.getShort(i);
		if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == float.class || t == Float.class) return c.getFloat(i);
		// A Model field is rebuilt from stored JSON here, while the library loads the related row
		// by its id.
		if (Model.class.isAssignableFrom(t)) {
			Model m = (Model) newInstance(t);
			m.fromJson(new JSONObject(c.getString(i)));
			return m;
		}
		if (Collection.class.isAssignableFrom(t)) {
			JSONArray array = new JSONArray(c.getString(i));
			Class<?> item = null;
			Type g = f.getGenericType();
			if (g instanceof ParameterizedType) {
				Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
				if (a instanceof Class) item = (Class<?>) a;
			}
			Collection list = t.isInterface() || Modifier.isAbstract(t.getModifiers())
					? new ArrayList() : (Collection) newInstance(t);
			for (int k = 0; k < array.length(); k++) {
				if (item != null && Model.class.isAssignableFrom(item)) {
					Model m = (Model) newInstance(item);
					m.fromJson(array.optJSONObject(k));
					list.add(m);
				} else {
					list.add(array.opt(k));
				}
			}
			return list;
		}
		return c.getString(i);
	}
}
