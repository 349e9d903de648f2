// Stands in for the ActiveAndroid ORM library (no registry serves it): start of a SELECT.
package cn.external.activeandroid.query;

import cn.external.activeandroid.Model;

public final class Select {

	final String[] columns;
	boolean distinct;

	public Select() {
		this.columns = null;
	}

	public Select(String... columns) {
		this.columns = columns;
	}

	public Select distinct() {
		distinct = true;
		return this;
	}

	public From from(Class<? extends Model> type) {
		return new From(type, this);
	}
}
