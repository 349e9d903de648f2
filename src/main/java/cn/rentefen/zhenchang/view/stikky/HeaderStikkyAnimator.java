/*
 * Base type that keeps the header view in a package-visible field, which code in this package
 * sets.
 */
package cn.rentefen.zhenchang.view.stikky;

import android.view.View;

/**
 * Base of the animations a sticky header runs while it collapses.
 */
public class HeaderStikkyAnimator {

	View mHeader;

	public View getHeader() {
		return mHeader;
	}

	public AnimatorBuilder getAnimatorBuilder() {
		return null;
	}
}
