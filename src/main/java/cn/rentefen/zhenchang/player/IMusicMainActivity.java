/*
 * Declares two callback interfaces for pages that are shown and hidden, nested in an activity
 * subclass that adds nothing else.
 */
package cn.rentefen.zhenchang.player;

import cn.rentefen.BeeFramework.activity.BaseActivity;

public class IMusicMainActivity extends BaseActivity {
	/**
	 * Unlike IPagerDisplay, this variant takes a parameter when shown and reports a keyword.
	 */
	public interface ISearchPager{
		public void onDisplay(String param);
		public void onHide();
		public String getKeyword();	
	}
	public interface IPagerDisplay {
		public void onDisplay();		
		public void onHide();
	}
}
