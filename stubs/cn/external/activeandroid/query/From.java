// Stands in for the ActiveAndroid ORM library (no registry serves it): the table and condition of a SELECT or DELETE.
package cn.external.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** Built by Select.from (rows are read) or Delete.from (rows are deleted when executed). */
public final class From {

	private final Class<? extends Model> type;
	private final Select select; // null for a Delete
	private String where;
	private final List<Object> args = new ArrayList<Object>();

	From(Class<? extends Model> type, Select select) {
		this.type = type;
		this.select = select;
	}

	/** Several calls are joined with AND. */
	public From where(String clause, Object... args) {
		where = where == null ? "(" + clause + ")" : where + " AND (" + clause + ")";
		if (args != null) {
			for (Object a : args) {
				this.args.add(a);
			}
		}
		return this;
	}

	/** The matching rows; on a Delete, deletes them and returns an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = TableInfo.open(type);
		if (select == null) {
			db.execSQL("DELETE FROM " + TableInfo.quote(TableInfo.tableName(type))
					+ (where != null ? " WHERE " + where : ""), TableInfo.arguments(args.toArray()));
			// On a Delete this returns an empty list, whereas ActiveAndroid's From.execute returns
			// null after deleting.
			return list;
		}
		String[] bound = new String[args.size()];
		for (int i = 0; i < bound.length; i++) {
			bound[i] = TableInfo.argument(args.get(i));
		}
		Cursor c = db.rawQuery(toSql(), bound);
		try {
			while (c.moveToNext()) {
				list.add((T) TableInfo.load(type, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The first matching row or null; on a Delete, deletes the matching rows and returns null. */
	public <T extends Model> T executeSingle() {
		List<T> list = execute();
		return list.isEmpty() ? null : list.get(0);
	}

	private String toSql() {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (select.distinct) {
			sql.append("DISTINCT ");
		}
		String[] cols = select.columns;
		if (cols == null || cols.length == 0 || (cols.length == 1 && "*".equals(cols[0].trim()))) {
			sql.append("*");
		} else {
			// the row id comes along so that loaded rows can be saved back
			sql.append(TableInfo.ROW_ID);
			for (String col : cols) {
				sql.append(", ").append(col);
			}
		}
		sql.append(" FROM ").append(TableInfo.quote(TableInfo.tableName(type)));
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		return sql.toString();
	}
}
