/*
 * Pages through buy/sell requests. getProductList and getProductListMore use "/product_list" with
 * the type fixed at construction, while getMyProductList uses "/product_my_list" with a type given
 * per call and always page 1. Both paths send the session and write into the same data, handing
 * each reply to a_ProductList.fromServer with the first flag.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.a_ProductList;
import cn.rentefen.zhenchang.api.productListRequest;
import cn.rentefen.zhenchang.protocol.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy/sell requests: all of one type ("0" buy, "1" sell, "" both: is_buy_sell -1), or the
 * user's own.
 */
public class ProductListModel extends BaseModel {

	private int is_buy_sell;
	public a_ProductList data = new a_ProductList();

	public ProductListModel(Context context, String type) {
		super(context);
		// null or "" gives -1, and any other text is parsed, so "0" gives 0 and "1" gives 1; text
		// that is not a number makes the constructor throw NumberFormatException.
		is_buy_sell = (type == null || type.length() == 0) ? -1 : Integer.parseInt(type);
	}

	public void getProductList(String keyword) {
		getProductList("/product_list", is_buy_sell, keyword, true);
	}

	public void getProductListMore(String keyword) {
		getProductList("/product_list", is_buy_sell, keyword, false);
	}

	/**
	 * The parameter shadows the field, so this call never uses the type given to the constructor.
	 */
	public void getMyProductList(int is_buy_sell, String keyword) {
		getProductList("/product_my_list", is_buy_sell, keyword, true);
	}

	private void getProductList(String path, int is_buy_sell, String keyword, final boolean first) {
		productListRequest request = new productListRequest();
		request.session = SESSION.getInstance();
		request.is_buy_sell = is_buy_sell;
		request.keyword = keyword;
		// The page is taken from product_list.size() on both paths; the my-list path is always a
		// first load and so is always page 1.
		request.pagination = ModelHelper.page(first, data.product_list.size());
		ModelHelper.post(this, aq, path, request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				data.fromServer(jo, first);
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
