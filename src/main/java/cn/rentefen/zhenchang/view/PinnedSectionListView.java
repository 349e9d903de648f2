/*
 * ListView subclass that only declares an adapter contract, which reports for each view type
 * whether rows of that type are pinned section headers.
 */
package cn.rentefen.zhenchang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose adapter marks which view types are section headers.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
