/*
 * Shows ranked albums, leaving out the first album in the data list. Each row is an AlbumCell
 * sized to half the screen width, with the album name beneath it. getCount and getView are
 * overridden directly, so rows are not built through the BeeBaseAdapter hooks createCellView,
 * createCellHolder and bindData, which return null here.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.adapter.BeeBaseAdapter;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.component.AlbumCell;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A02_PaihangAlbumAdapter extends BeeBaseAdapter {
    private ArrayList<ALBUM> listData;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    public class ContentViewHolder {
    	public AlbumCell album_cell;
    	public TextView name;
    }
    
    public A02_PaihangAlbumAdapter(Context c, ArrayList dataList) {
        super(c, dataList);
        listData = dataList;
    }
    
    /**
     * The type argument is ignored, so this constructor behaves exactly like the two-argument one.
     */
    public A02_PaihangAlbumAdapter(Context c, ArrayList dataList, int type) {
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
    
    /**
     * Only this class's list is replaced, and nothing is refreshed here; the adapter must be
     * notified of the change before rows redraw.
     */
    public void setData(ArrayList dataList) {
    	listData = dataList;
    }
    
    @Override
	public int getItemViewType(int index) {
		return index;
	}
	
	@Override
    public int getCount() {
        // The first album is not listed: the count is one less than the list (0 for an empty
        // list), paired with index+1 in getView. Change both together.
        return Math.max(listData.size()-1, 0);
    }
    
    @Override
    public long getItemId(int index) {
        return index;
    }
    
	@Override
    public View getView(int index, View cellView, ViewGroup parent) {
		ContentViewHolder holder;
    	if (cellView == null) {
    		cellView = LayoutInflater.from(mContext).inflate(R.layout.a02_paihang_gedan_item, null);
    		
    		holder = new ContentViewHolder();
    		holder.album_cell = (AlbumCell) cellView.findViewById(R.id.layout_album);
    		holder.name = (TextView) cellView.findViewById(R.id.text_name);
    		
    		ViewGroup.LayoutParams param = holder.album_cell.getLayoutParams();
    		// The cast applies to the difference before the integer division. On a 1080-pixel
    		// screen at density 3, 10dp is 30 pixels, giving a width of (1080 - 30) / 2 = 525 and
    		// a height of 525 * 3 / 5 = 315.
    		param.width = (int) (Utils.getDisplayMetricsWidth(mContext) - Utils.convertDpToPixel(mContext, 10.0f))/2;
    		param.height = (param.width*3)/5;
    		holder.album_cell.setLayoutParams(param);
    		
    		// The sizing above runs only when a new view is inflated; recycled views keep the size
    		// they were given.
    		cellView.setTag(holder);
    	} else {
    		holder = (ContentViewHolder)cellView.getTag();
    	}
    	ALBUM album = listData.get(index+1);
    	holder.album_cell.bindData(album, false, true);
    	holder.name.setText(album.album_name);
        return cellView;
    }

}
