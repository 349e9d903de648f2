/*
 * Lists ADVER banners, each with an image and a name. On every bind the image is sized to the
 * screen's shorter side minus 16 dp, at a 700:300 aspect ratio. Tapping a row opens
 * BannerWebActivity with the banner's link when the link is non-empty, otherwise
 * A51_HuodongActivity with its adver_id.
 */
package cn.rentefen.zhenchang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A51_HuodongActivity;
import cn.rentefen.zhenchang.activity.BannerWebActivity;
import cn.rentefen.zhenchang.api.data.ADVER;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A51_HuodongAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ADVER> list = new ArrayList<ADVER>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A51_HuodongAdapter(Context context, ArrayList<ADVER> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a51_more_huodong_item, null);
			holder.text_desc = (TextView) convertView.findViewById(R.id.text_desc);
			holder.img_banner = (ImageView)convertView.findViewById(R.id.img_banner);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The size is recomputed on every bind from the current display, so recycled rows get it
		// too.
		ViewGroup.LayoutParams linearParams =  holder.img_banner.getLayoutParams();
		// 16 dp converted to pixels for the current density; at density 2.0 this is 32 px.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		linearParams.width = getDisplayMetricsWidth()-margin;
		// Keeps the 700:300 ratio. Example: a shorter side of 1080 px at density 3.0 gives width
		// 1080 - 48 = 1032 and height 1032 / 700 * 300 = 442.28, truncated to 442.
		linearParams.height = (int)(linearParams.width/700.0*300);
		holder.img_banner.setLayoutParams(linearParams);
		imageLoader.displayImage(list.get(position).adver_img.thumb,
				holder.img_banner, ZhenchangApp.options);
		holder.text_desc.setText(list.get(position).adver_name);
		// Replaced on every bind so the captured position matches the row now shown.
		holder.layout_frame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 有链接时打开网页，否则打开活动详情
				if(list.get(position).adver_link.length() > 0){
					Intent intent = new Intent(context,BannerWebActivity.class);
					intent.putExtra("url", list.get(position).adver_link);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, A51_HuodongActivity.class);
					intent.putExtra("adver_id", list.get(position).adver_id);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView text_desc;
		ImageView img_banner;
		View layout_frame;
	}
	  /**
	   * Returns the smaller of the display's width and height in pixels, so the banner keeps the
	   * same size in either orientation; context must be an Activity.
	   */
	  public  int getDisplayMetricsWidth(){
	    	int Xpixels = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	    	int Ypixels = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight(); 
	    	return Xpixels < Ypixels ? Xpixels : Ypixels;
	    }

}
