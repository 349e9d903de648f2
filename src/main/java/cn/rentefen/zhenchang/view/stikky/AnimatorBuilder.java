/*
 * Fluent collector of view and fade-value pairs kept in two parallel lists, where index i in one
 * list matches index i in the other.
 */
package cn.rentefen.zhenchang.view.stikky;

import android.view.View;

import java.util.ArrayList;

/**
 * Collects the views a sticky header fades while it collapses.
 */
public class AnimatorBuilder {

	ArrayList<View> fadeViews = new ArrayList<View>();
	ArrayList<Float> fadeValues = new ArrayList<Float>();

	public static AnimatorBuilder create() {
		return new AnimatorBuilder();
	}

	public AnimatorBuilder applyFade(View view, float fade) {
		fadeViews.add(view);
		fadeValues.add(fade);
		return this;
	}
}
