/*
 * Drives password recovery in steps that the caller puts in order: reqIdCode requests a code for a
 * phone, checkCode verifies it, and findPass sets the new password using the phone, the code and
 * the name. Each step reports only through lastStatus, which all three share, so the result should
 * be read before the next step starts.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.checkidCodeRequest;
import cn.rentefen.zhenchang.api.findPassRequest;
import cn.rentefen.zhenchang.api.reqIdCodeRequest;
import cn.rentefen.zhenchang.protocol.STATUS;

/**
 * Phone codes and password reset; every reply is a status only.
 */
public class FindPassModel extends BaseModel {

	public STATUS lastStatus = new STATUS();

	public FindPassModel(Context context) {
		super(context);
	}

	/** join_check 1 asks a code for a new account (sign-up), 0 for an existing one. */
	public void reqIdCode(String phone, int join_check) {
		reqIdCodeRequest request = new reqIdCodeRequest();
		request.phone = phone;
		request.join_check = join_check;
		ModelHelper.post(this, aq, "/user/req_idcode", request, lastStatus, null);
	}

	/**
	 * The outcome is lastStatus.succeed, which is readable once listeners are told.
	 */
	public void checkCode(String phone, String idcode) {
		checkidCodeRequest request = new checkidCodeRequest();
		request.phone = phone;
		request.idcode = idcode;
		ModelHelper.post(this, aq, "/user/check_idcode", request, lastStatus, null);
	}

	/**
	 * The same idcode is sent again here, and nothing in this model keeps it between steps, so the
	 * caller must pass it.
	 */
	public void findPass(String phone, String idcode, String name, String newPass) {
		findPassRequest request = new findPassRequest();
		request.name = name;
		request.phone = phone;
		request.idcode = idcode;
		request.new_passwd = newPass;
		ModelHelper.post(this, aq, "/user/findpassword", request, lastStatus, null);
	}
}
