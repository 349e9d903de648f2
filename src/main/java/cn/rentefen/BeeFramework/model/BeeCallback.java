/*
 * AjaxCallback subclass that adds nothing, so it behaves exactly as its parent.
 */
package cn.rentefen.BeeFramework.model;

import com.androidquery.callback.AjaxCallback;

public class BeeCallback<T> extends AjaxCallback<T> {
}
