/*
 * Subclass of XListView that adds no behaviour. Its constructors pass straight through, for
 * creation in code and for XML inflation.
 */
package cn.rentefen.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.external.maxwin.view.XListView;

public class MyListView extends XListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
