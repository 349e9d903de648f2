/*
 * Shows a list of PRODUCT items, each as a row with a price, a description and a thumbnail loaded
 * by the shared ImageLoader into a background image. getView inflates item_betting only when no
 * recycled view is given, sizes the image frame once at that point, and keeps the looked-up views
 * in a ContentViewHolder tag so recycled rows only need rebinding.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.adapter.BeeBaseAdapter;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.PRODUCT;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BettingAdapter extends BeeBaseAdapter {

	private ArrayList<PRODUCT> listData;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public BettingAdapter(Context c, ArrayList<PRODUCT> data) {
		super(c, data);
		listData = data;
	}
	/**
	 * Only swaps the list reference; nothing here asks the list view to redraw.
	 */
	public void setData(ArrayList<PRODUCT> data) {
		listData = data;
	}

	public int getCount() {
		return listData.size();
	}

	/**
	 * Each position is reported as its own view type.
	 */
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * The base class's cell hooks are not used by this adapter's getView, which does its own
	 * inflating and binding, so they return null.
	 */
	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		return null;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder holder) {
		return null;
	}

	@Override
	public View createCellView() {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_betting, null);
			holder = new ContentViewHolder();
			holder.layout_background = convertView.findViewById(R.id.layout_background);
			holder.background = (ImageView) convertView
					.findViewById(R.id.img_background);
			holder.price = (TextView) convertView.findViewById(R.id.text_price);
			holder.desc = (TextView) convertView.findViewById(R.id.text_desc);
			// Frame width is the display width minus 10 dp and height keeps a 71:30 ratio; e.g.
			// 1080 px wide at 3x density gives 1080 - 30 = 1050, and 1050 * 30 / 71 = 443 after
			// integer division.
			ViewGroup.LayoutParams param = holder.layout_background.getLayoutParams();
			param.width = (int) (Utils.getDisplayMetricsWidth(mContext) - Utils.convertDpToPixel(mContext, 10));
			param.height = param.width * 30 / 71;
			holder.layout_background.setLayoutParams(param);
			
			convertView.setTag(holder);
		} else {
			holder = (ContentViewHolder) convertView.getTag();
		}
		
		PRODUCT item = listData.get(position);
		// Price text is the currency sign, a space and product_price as given, with no number
		// formatting.
		holder.price.setText("¥ " + item.product_price);
		holder.desc.setText(item.product_desc);
		imageLoader.displayImage(item.product_img.thumb, holder.background,
				ZhenchangApp.options);
		return convertView;
	}

	public class ContentViewHolder {
		public TextView price;
		public TextView desc;
		public ImageView background;
		public View layout_background;
	}
}
