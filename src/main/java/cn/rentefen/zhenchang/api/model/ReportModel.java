/*
 * Builds a report request with the session, the report fields and any photo files, and posts it to
 * /report. The outcome is recorded in lastStatus, and no reply handler is passed.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.reportRequest;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.rentefen.zhenchang.protocol.STATUS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports a song ("0"), actor ("1") or buy/sell request ("2"); photos go as file0, file1...
 */
public class ReportModel extends BaseModel {

	/**
	 * The same object is passed to every post, so it always belongs to the latest report sent.
	 */
	public STATUS lastStatus = new STATUS();

	public ReportModel(Context context) {
		super(context);
	}

	public void report(String report_type, String coll_type, String target_id, String report_contents,
			ArrayList<String> imagePaths) {
		reportRequest request = new reportRequest();
		request.session = SESSION.getInstance();
		request.report_type = report_type;
		request.coll_type = coll_type;
		request.target_id = target_id;
		request.report_contents = report_contents;
		Map<String, Object> params = new HashMap<String, Object>();
		// The part index follows list order, so reordering imagePaths renumbers the parts. A null
		// list is checked in the loop condition and sends the report with no file parts.
		for (int i = 0; imagePaths != null && i < imagePaths.size(); i++)
			ModelHelper.file(params, "file" + i, imagePaths.get(i));
		ModelHelper.post(this, aq, "/report", request, params, lastStatus, null);
	}
}
