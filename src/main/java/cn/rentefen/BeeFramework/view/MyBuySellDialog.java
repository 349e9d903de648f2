/*
 * Wraps a transparent-frame dialog holding two tappable text views, one for the user's sales and
 * one for their purchases. The constructor inflates the layout and exposes both views as public
 * fields, so callers wire up click handling before show() and close it with dismiss().
 */
package cn.rentefen.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;

public class MyBuySellDialog
{

    private Dialog mDialog;
    public  TextView positive;
    public  TextView negative;


    public MyBuySellDialog(Context context)
    {
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.my_buy_sell_dialog_layout, null);
        mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(mDialogView);

        mDialog.setCanceledOnTouchOutside(true);
        // Returning true consumes every back-key event, so back cannot close the dialog; only an
        // outside touch or dismiss() can.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK) // 监听返回键
                    return true;
                else
                    return false;
            }
        });

        positive = (TextView) mDialogView.findViewById(R.id.text_mysell);//我卖的
        negative = (TextView) mDialogView.findViewById(R.id.text_mybuy);//我买的


    }

    public void show()
    {
        mDialog.show();
    }

    public void dismiss()
    {
         mDialog.dismiss();

    }



}
