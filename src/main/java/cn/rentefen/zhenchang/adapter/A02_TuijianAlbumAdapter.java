/*
 * Shows recommended albums one per row, each with an AlbumMiniCell, a name and a description, for
 * every entry in the list including the first. Rows are reused through a ContentViewHolder kept in
 * the view's tag. As in the ranking adapter, getCount and getView are overridden directly and the
 * BeeBaseAdapter cell hooks return null.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rentefen.BeeFramework.adapter.BeeBaseAdapter;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.component.AlbumMiniCell;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A02_TuijianAlbumAdapter extends BeeBaseAdapter {
    private ArrayList<ALBUM> listData;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    public class ContentViewHolder {
    	public AlbumMiniCell album_cell;
    	public TextView name;
    	public TextView desc;
    }
    
    public A02_TuijianAlbumAdapter(Context c, ArrayList dataList) {
        super(c, dataList);
        listData = dataList;
    }
    
    /**
     * The type argument is ignored, so this constructor matches the two-argument one.
     */
    public A02_TuijianAlbumAdapter(Context c, ArrayList dataList, int type) {
        super(c, dataList);
        listData = dataList;
    }

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		return null;
	}
	
	@Override
	public View createCellView() {
		return null;
	}

	@Override
	protected View bindData(int index, View cellView, ViewGroup parent, BeeCellHolder holder) {
		return null;
	}
    
	@Override
	public int getItemViewType(int index) {
		return index;
	}
	
	@Override
    public int getCount() {
        // The count is the full list size, so an empty list shows no rows; no entry is skipped,
        // unlike the ranking adapter.
        return listData.size();
    }
    
    @Override
    public long getItemId(int index) {
        return index;
    }
    
	@Override
    public View getView(int index, View cellView, ViewGroup parent) {
		ContentViewHolder holder;
    	if (cellView == null) {
    		// Inflated without a parent, so the layout params on the item's root element are not
    		// applied.
    		cellView = LayoutInflater.from(mContext).inflate(R.layout.a02_tuijian_gedan_item, null);

    		holder = new ContentViewHolder();
    		holder.album_cell = (AlbumMiniCell) cellView.findViewById(R.id.layout_album);
    		holder.name = (TextView) cellView.findViewById(R.id.text_name);
    		holder.desc = (TextView) cellView.findViewById(R.id.text_description);
    		
    		cellView.setTag(holder);
    	} else {
    		holder = (ContentViewHolder)cellView.getTag();
    	}
    	// Positions map one-to-one onto the list, which matches the count above.
    	ALBUM album = listData.get(index);
    	// The third flag is false here, where the ranking adapter passes true to its AlbumCell.
    	holder.album_cell.bindData(album, false, false);
    	holder.name.setText(album.album_name);
    	holder.desc.setText(album.album_desc);
        return cellView;
    }

}
