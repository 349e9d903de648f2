/*
 * Lists channel categories as text rows and highlights the row at selPos in one color and every
 * other row in another. A tap on a row is sent to parentHandler as message what 1, with the row
 * position in arg1. The adapter never changes selPos itself, so the owner sets it and calls
 * notifyDataSetChanged to move the highlight.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.CHANNEL;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class A05_DiantaiCateAdapter extends BaseAdapter
{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context context;
	/**
	 * Public and held by reference; getCount and getView read it directly.
	 */
	public List<CHANNEL> list;
	private LayoutInflater inflater;
	
	/**
	 * When this is null, taps on rows are ignored.
	 */
	public 	Handler parentHandler;
	
	/**
	 * Defaults to 0, so the first row is highlighted until the owner changes it.
	 */
	public int selPos = 0;
	
	public A05_DiantaiCateAdapter(Context context, List<CHANNEL> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a05_diantai_cate_cell, null);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.view_line = convertView.findViewById(R.id.view_line);
			holder.text_cate = (TextView) convertView.findViewById(R.id.text_cate);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CHANNEL cate = list.get(position);
		holder.text_cate.setText(cate.channel_name);

		// The listener is set again on each bind so that the message carries this row's position,
		// not a recycled row's position.
		holder.layout_frame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (parentHandler != null)
				{
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;
					parentHandler.sendMessage(msg);
				}
			}
		});

		// Both branches set both the line and the text color, because a recycled row keeps the
		// colors of the row it showed before.
		if (position == selPos) 
		{
			holder.view_line.setBackgroundColor(0xffe95049);
			holder.text_cate.setTextColor(0xffe95049);
		} 
		else 
		{
			holder.view_line.setBackgroundColor(0xff7b7b7b);
			holder.text_cate.setTextColor(0xff7b7b7b);
		}
		return convertView;
	}
 
	class ViewHolder 
	{
		View layout_frame;
		View view_line;
		TextView text_cate;
	}
}
