/*
 * Shared string constants: app credentials and an order identifier, response keys for the return
 * code and its description, and success codes in long and short form.
 */
package cn.rentefen.zhenchang.activity.consts;

public class Consts {

	public static final String APP_ID  = "YOUR_APP_ID";
	public static final String ORDER_ID = "0000002136";
	public static final String APP_SECRET  = "YOUR_APP_SECRET";

	public static final String RESULT_CODE = "returnCode";
	public static final String RESULT_MSG = "description";
	public static final String SUCCESS_LONG_CODE = "000000";
	
	public static final String SUCCESS_SHORT_CODE = "0";
}
