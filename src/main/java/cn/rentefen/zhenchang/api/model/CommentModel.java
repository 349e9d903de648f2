/*
 * Loads one music_id's first page of comments, together with the song itself, from "/comments",
 * and posts new comments to "/comment_write". Both calls write into the same lastStatus, so when a
 * load and a post are in flight together, whichever status arrives last is what remains.
 * commentWrite does not touch data; a later getComments call is what refreshes the list.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.commentProcRequest;
import cn.rentefen.zhenchang.api.commentsResponse;
import cn.rentefen.zhenchang.api.data.COMMENT;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.rentefen.zhenchang.protocol.STATUS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A song with its comments; posting a comment.
 */
public class CommentModel extends BaseModel {

	/** music is null until the first load; comments is refilled in place. */
	public static class Data {
		public long lastUpdateTime = 0;
		public ArrayList<COMMENT> comments = new ArrayList<COMMENT>();
		public MUSIC music;
	}

	/**
	 * Fixed at construction and sent with both the comment load and the comment post.
	 */
	private String music_id;
	public Data data = new Data();
	public STATUS lastStatus = new STATUS();

	public CommentModel(Context context, String music_id) {
		super(context);
		this.music_id = music_id;
	}

	public void getComments() {
		JSONObject request = ModelHelper.json("music_id", music_id, "session", SESSION.getInstance(),
				"pagination", ModelHelper.page(true, 0));
		ModelHelper.post(this, aq, "/comments", request, lastStatus, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				commentsResponse response = new commentsResponse();
				response.fromJson(jo);
				// This is always a first-page refill: comments is cleared and then filled from the
				// reply.
				ModelHelper.fill(data.comments, response.comments, true);
				// The song from an earlier load is kept when the reply carries no music.
				if (response.music != null)
					data.music = response.music;
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}

	/** content comes URL-encoded from the caller. */
	public void commentWrite(String content) {
		commentProcRequest request = new commentProcRequest();
		request.music_id = music_id;
		request.content = content;
		request.session = SESSION.getInstance();
		// The reply is null, so a successful post only updates lastStatus.
		ModelHelper.post(this, aq, "/comment_write", request, lastStatus, null);
	}
}
