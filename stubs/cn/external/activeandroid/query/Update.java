// Stands in for the ActiveAndroid ORM library (no registry serves it): start of an UPDATE.
package cn.external.activeandroid.query;

import cn.external.activeandroid.Model;

public final class Update {

	final Class<? extends Model> type;

	public Update(Class<? extends Model> type) {
		this.type = type;
	}

	/** An SQL assignment list, e.g. "downloadState=6". */
	public Set set(String assignments) {
		return new Set(this, assignments);
	}
}
