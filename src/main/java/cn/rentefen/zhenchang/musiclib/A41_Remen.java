/*
 * Shows four tappable tiles from the a41_remen layout, and the constructor gives each tile a fixed
 * picture and label. One click handler routes every tap. The first tile opens
 * A42_RingAlbumsActivity. The second and third open A43_GedanActivity with different album_id
 * extras. The fourth only shows a centered toast. The show and hide page hooks are empty.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A42_RingAlbumsActivity;
import cn.rentefen.zhenchang.activity.A43_GedanActivity;
import cn.rentefen.zhenchang.player.IMusicMainActivity;

public class A41_Remen  extends LinearLayout implements IMusicMainActivity.IPagerDisplay,  View.OnClickListener {
	
	/**
	 * Kept from the constructor and used to start activities and build the toast. The intents
	 * carry no new-task flag, so starting them works as written only when this is an Activity
	 * context.
	 */
	Context m_context;
	
	String channelID = "0";
	
	/**
	 * Each tile container must hold views with ids img_bg and text_name, or the constructor's
	 * lookups return null and the setImageResource or setText calls throw.
	 */
	ViewGroup  	channel_0;
	ViewGroup  	channel_1;
	ViewGroup  	channel_2;
	ViewGroup  	channel_3;
	
	public A41_Remen(Context context) {
		super(context);
		m_context = context;
        // With attachToRoot true the layout becomes a child of this LinearLayout, and the returned
        // view is this layout itself, so the lookups below search its children.
        View mainview = LayoutInflater.from(context).inflate(R.layout.a41_remen, this, true);
        
        channel_0 = (ViewGroup)mainview.findViewById(R.id.channel_0);
        channel_1 = (ViewGroup)mainview.findViewById(R.id.channel_1);
        channel_2 = (ViewGroup)mainview.findViewById(R.id.channel_2);
        channel_3 = (ViewGroup)mainview.findViewById(R.id.channel_3);
        
        channel_0.setOnClickListener(this);
        channel_1.setOnClickListener(this);
        channel_2.setOnClickListener(this);
        channel_3.setOnClickListener(this);
        
        // Picture and label are looked up inside each tile, not on the whole page, which lets all
        // four tiles reuse the same child ids.
        ImageView img0 = (ImageView) channel_0.findViewById(R.id.img_bg);
        img0.setImageResource(R.drawable.bell1); 
        ImageView img1 = (ImageView) channel_1.findViewById(R.id.img_bg);
        img1.setImageResource(R.drawable.bell2); 
        ImageView img2 = (ImageView) channel_2.findViewById(R.id.img_bg);
        img2.setImageResource(R.drawable.bell3); 
        ImageView img3 = (ImageView) channel_3.findViewById(R.id.img_bg);
        img3.setImageResource(R.drawable.bell4); 


        TextView text0 = (TextView) channel_0.findViewById(R.id.text_name);
        text0.setText("音乐盒");
        TextView text1 = (TextView) channel_1.findViewById(R.id.text_name);
        text1.setText("铃音");
        TextView text2 = (TextView) channel_2.findViewById(R.id.text_name);
        text2.setText("推荐");
        TextView text3 = (TextView) channel_3.findViewById(R.id.text_name);
        text3.setText("活动专区");

		onDisplay();
	}

	@Override
	public void onDisplay() {
		
	}
	
	@Override
	public void onHide() {
	}
	
	@Override
	public void onClick(View v) {
		// Only the four tile ids are handled; a click from any other view falls through the switch
		// and does nothing.
		switch (v.getId())
		{
			case R.id.channel_0:
			{
				Intent intent = new Intent( m_context, A42_RingAlbumsActivity.class );
		        m_context.startActivity(intent);
			}
			break;

			case R.id.channel_1:
			{
				Intent intent = new Intent( m_context, A43_GedanActivity.class );
				// The album id goes in as a String extra, so the receiving activity must read it
				// as a string; the third tile sends 12 the same way.
				intent.putExtra("album_id", "13");
		        m_context.startActivity(intent);
			}
			break;
			case R.id.channel_2:
			{
				Intent intent = new Intent( m_context, A43_GedanActivity.class );
				intent.putExtra("album_id", "12");
		        m_context.startActivity(intent);
			}
			break;
			case R.id.channel_3:
			{
				// The fourth tile starts no activity; it only shows this message centered on
				// screen.
				ToastView toast1 = new ToastView(m_context, "此功能还没定义！");
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
			}
			break;
		}
	}
}
