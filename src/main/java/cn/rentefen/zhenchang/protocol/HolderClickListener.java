/*
 * Callback interface that carries only the position of the changed row.
 */
package cn.rentefen.zhenchang.protocol;

/**
 * Told that the row at position changed (its check box was toggled).
 */
public interface HolderClickListener {
	void onHolderClick(int position);
}
