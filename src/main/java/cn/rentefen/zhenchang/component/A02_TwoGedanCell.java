/*
 * Fills one row with two album tiles side by side. bindData first calls init, which looks up each
 * tile's image and text views once and sizes both images from the short side of the screen. It
 * then copies the first two albums of the list into the tiles and gives each tile a click that
 * opens A10_GedanActivity with that album's id. The view fields persist across calls, so a
 * recycled row is rebound in place, and anything not set again keeps its earlier value.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A10_GedanActivity;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Must be inflated from a layout with children gedan_0 and gedan_1, each holding views with ids
 * img_bg, text_name and text_actor.
 */
public class A02_TwoGedanCell extends LinearLayout {

    Context mContext;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private ViewGroup gedan_0;
    private SelectableRoundedImageView img_0;
    TextView text_name_0;
    TextView text_actor_0;

    private ViewGroup gedan_1;
    private SelectableRoundedImageView img_1;
    TextView text_name_1;
    TextView text_actor_1;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Only the inflation constructor exists; the context is kept because sizing casts it to
     * Activity and the tile clicks start activities from it.
     */
    public A02_TwoGedanCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Looks up the views of both cells and sizes their images
     */
    void init() {
        // The null check makes lookup and sizing run only on the first bind; later binds reuse the
        // same views.
        if (gedan_0 == null) {
            gedan_0 = (ViewGroup) findViewById(R.id.gedan_0);

            img_0 = (SelectableRoundedImageView) gedan_0.findViewById(R.id.img_bg);
            text_name_0 = (TextView) gedan_0.findViewById(R.id.text_name);
            text_actor_0 = (TextView) gedan_0.findViewById(R.id.text_actor);

            android.view.ViewGroup.LayoutParams params1 = img_0.getLayoutParams();
            // Width is half of what remains of the short screen side after 70dp of margins, and
            // height keeps a 4:3 ratio. At 1080px and density 3, 70dp is 210px, (1080 - 210) / 2 =
            // 435, and 435 / 400 * 300 = 326.25, truncated to 326.
            float diff = Utils.convertDpToPixel(mContext, 10 * 7);
            params1.width = (int)(getDisplayMetricsWidth() - diff) / 2 ;
            params1.height = (int) (((params1.width * 1.0) / 400) * 300);
            img_0.setLayoutParams(params1);
        }
        // The second tile is set up the same way, so both images come out the same size.
        if (gedan_1 == null) {
            gedan_1 = (ViewGroup) findViewById(R.id.gedan_1);

            img_1 = (SelectableRoundedImageView) gedan_1.findViewById(R.id.img_bg);
            text_name_1 = (TextView) gedan_1.findViewById(R.id.text_name);
            text_actor_1 = (TextView) gedan_1.findViewById(R.id.text_actor);

            android.view.ViewGroup.LayoutParams params1 = img_1.getLayoutParams();
            float diff = Utils.convertDpToPixel(mContext, 10 * 7);
            params1.width = (int)(getDisplayMetricsWidth() - diff) / 2 ;
            params1.height = (int) (((params1.width * 1.0) / 400) * 300);
            img_1.setLayoutParams(params1);
        }
    }


    /**
     * Casts the context to Activity, so the view must be created with an Activity context. Taking
     * the smaller of width and height gives the same tile size in portrait and landscape.
     */
    public int getDisplayMetricsWidth() {
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        return Math.min(width, height);
    }

    /**
     * Binds the first two albums of the list to the two cells
     *
     * @param album_list albums to show
     */
    public void bindData(ArrayList<ALBUM> album_list) {
        // The views must exist before anything is bound, so init runs first.
        init();

        shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();



        // An empty list leaves both tiles untouched, still showing whatever they held before.
        if( album_list.size() > 0 ) {
            final ALBUM album = album_list.get(0);
            // Without a thumb URL no load is started, and the image view keeps its previous
            // bitmap.
            if (album != null && album.album_img != null && album.album_img.thumb != null) {
                imageLoader.displayImage(album.album_img.thumb, img_0, ZhenchangApp.options);
            }
            text_name_0.setText(album.album_name);
            if (album.actor_name != null && album.actor_name.length() > 0) {
                text_actor_0.setText(album.actor_name);
            } else {
                // Clearing the text stops a recycled tile from showing the previous album's actor.
                text_actor_0.setText("");
            }

            // The listener captures this album, so a tap opens the album bound at this moment and
            // passes its id as album_id.
            gedan_0.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent it = new Intent(mContext, A10_GedanActivity.class);
                    it.putExtra("album_id", album.album_id);
                    mContext.startActivity(it);
                }
            });

            if( album_list.size() > 1 ) {
                // Made visible again in case an earlier bind with a single album hid it.
                gedan_1.setVisibility(View.VISIBLE);

                final ALBUM album1 = album_list.get(1);

                if (album1 != null && album1.album_img != null && album1.album_img.thumb != null) {
                    imageLoader.displayImage(album1.album_img.thumb, img_1, ZhenchangApp.options);
                }

                text_name_1.setText(album1.album_name);

                if (album1.actor_name != null && album1.actor_name.length() > 0) {
                    text_actor_1.setText(album1.actor_name);
                } else {
                    text_actor_1.setText("");
                }

                gedan_1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent it = new Intent(mContext, A10_GedanActivity.class);
                        it.putExtra("album_id", album1.album_id);
                        mContext.startActivity(it);
                    }
                });
            } else {
                // With exactly one album, the second tile is hidden; INVISIBLE rather than GONE
                // keeps its space in the row.
                gedan_1.setVisibility(View.INVISIBLE);
            }
        }
    }

}
