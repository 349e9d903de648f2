/*
 * Sends collect, uncollect and song-recommend actions for the current session. None of them parses
 * a payload, so the caller learns the outcome only from lastStatus once listeners are told. All
 * three write to the one shared lastStatus, so calls that overlap overwrite each other's result.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.collectDelRequest;
import cn.rentefen.zhenchang.api.collectProcRequest;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.rentefen.zhenchang.protocol.STATUS;

/**
 * Collect, uncollect and recommend. coll_type: 0 album, 1 and 2 song, 3 actor (follow).
 */
public class CollectModel extends BaseModel {

	public STATUS lastStatus = new STATUS();

	public CollectModel(Context context) {
		super(context);
	}

	/** The label put before "成功" / "删除了" in the toasts. */
	public static String getName(int coll_type) {
		// Mapping examples: 0 gives the album label, 3 gives the follow label, and every other
		// value, including 1 and 2, falls to the generic label.
		switch (coll_type) {
		case 0:
			return "收藏歌单";
		case 3:
			return "关注";
		default:
			return "收藏";
		}
	}

	public void collectProc(String target_id, int coll_type) {
		collectProcRequest request = new collectProcRequest();
		request.session = SESSION.getInstance();
		request.target_id = target_id;
		request.coll_type = coll_type;
		// The reply is null, so a successful collect only updates lastStatus and changes no data
		// here.
		ModelHelper.post(this, aq, "/collect_proc", request, lastStatus, null);
	}

	/** target_id may be a comma list, e.g. "12,15,20". */
	public void collectDel(String target_id, int coll_type) {
		collectDelRequest request = new collectDelRequest();
		request.session = SESSION.getInstance();
		request.target_id = target_id;
		request.coll_type = coll_type;
		// The comma list is passed through as one string without being split or checked.
		ModelHelper.post(this, aq, "/collect_del", request, lastStatus, null);
	}

	public void recommendMusic(String music_id) {
		ModelHelper.post(this, aq, "/music_recommend",
				ModelHelper.json("music_id", music_id, "session", SESSION.getInstance()), lastStatus, null);
	}
}
