// Stands in for the ActiveAndroid ORM library (no registry serves it): base class of the stored and JSON data classes.
package cn.external.activeandroid;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Model {

	// the row this object was loaded from or saved to; null until then
	Long mRowId;

	public Model() {
	}

	public void fromJson(JSONObject jsonObject) throws JSONException {
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject();
	}

	/** Inserts the row the first time, then updates that same row. */
	public void save() {
		// Returns nothing here, while the library's save returns the row id.
		TableInfo.save(this);
	}
}
