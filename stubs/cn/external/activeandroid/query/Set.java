// Stands in for the ActiveAndroid ORM library (no registry serves it): the assignments and condition of an UPDATE.
package cn.external.activeandroid.query;

import cn.external.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Set {

	private final Update update;
	private final String assignments;
	private String where;
	private final List<Object> args = new ArrayList<Object>();

	Set(Update update, String assignments) {
		this.update = update;
		this.assignments = assignments;
	}

	/** Several calls are joined with AND. */
	public Set where(String clause, Object... args) {
		where = where == null ? "(" + clause + ")" : where + " AND (" + clause + ")";
		if (args != null) {
			for (Object a : args) {
				this.args.add(a);
			}
		}
		return this;
	}

	public void execute() {
		TableInfo.open(update.type).execSQL("UPDATE " + TableInfo.quote(TableInfo.tableName(update.type)) + " SET "
				+ assignments + (where != null ? " WHERE " + where : ""), TableInfo.arguments(args.toArray()));
	}
}
