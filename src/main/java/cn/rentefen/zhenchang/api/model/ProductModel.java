/*
 * Handles one buy/sell request: get_product_info loads it into product, expire_product ends it,
 * and request_product posts a new one with an optional image. All three report through the shared
 * lastStatus, and only get_product_info changes product.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.PRODUCT;
import cn.rentefen.zhenchang.api.expireproductRequest;
import cn.rentefen.zhenchang.api.productRequest;
import cn.rentefen.zhenchang.api.reqproductRequest;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.rentefen.zhenchang.protocol.STATUS;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One buy/sell request: view, expire, post a new one.
 */
public class ProductModel extends BaseModel {

	public PRODUCT product = new PRODUCT();
	public STATUS lastStatus = new STATUS();

	public ProductModel(Context context) {
		super(context);
		try {
			// product is parsed once from an empty object, so before any load its fields hold
			// whatever PRODUCT.fromJson sets when every key is absent.
			product.fromJson(new JSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void get_product_info(String product_id) {
		productRequest request = new productRequest();
		request.session = SESSION.getInstance();
		request.product_id = product_id;
		ModelHelper.post(this, aq, "/product_info", request, lastStatus, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// product is filled in place, so holders keep a valid reference; a missing data
				// object reaches fromJson as null.
				product.fromJson(jo.optJSONObject("data"));
				product.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}

	public void expire_product(String product_id) {
		expireproductRequest request = new expireproductRequest();
		request.session = SESSION.getInstance();
		request.product_id = product_id;
		// There is no reply parser, so the caller reads lastStatus once listeners are told, and
		// product stays as it was.
		ModelHelper.post(this, aq, "/expire_product", request, lastStatus, null);
	}

	/** A non-empty imgPath is uploaded as the part "file". */
	public void request_product(int is_buy_sell, String kind, String price, String type, String desc,
			String summary, String imgPath) {
		reqproductRequest request = new reqproductRequest();
		request.session = SESSION.getInstance();
		request.is_buy_sell = is_buy_sell;
		request.req_kind = kind;
		request.req_price = price;
		request.req_type = type;
		request.req_desc = desc;
		request.req_summary = summary;
		// The request still goes in the json field; a blank or null imgPath simply adds no file
		// part.
		ModelHelper.post(this, aq, "/req_product", request,
				ModelHelper.file(new HashMap<String, Object>(), "file", imgPath), lastStatus, null);
	}
}
