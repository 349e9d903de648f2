// Stands in for the ActiveAndroid ORM library (no registry serves it): start of a DELETE.
package cn.external.activeandroid.query;

import cn.external.activeandroid.Model;

public final class Delete {

	public Delete() {
	}

	public From from(Class<? extends Model> type) {
		return new From(type, null);
	}
}
