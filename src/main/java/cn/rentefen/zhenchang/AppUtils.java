/*
 * Builds share links for music, album and actor pages, and keeps a few small settings in the app's
 * private "userInfo" preferences. Each link is a fixed base plus a page path, with the id appended
 * as resId. Each setting has a setter that commits a value under its own key and a getter that
 * reads it back, with a default when nothing was stored.
 */
package cn.rentefen.zhenchang;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils
{

    /**
     * The id is concatenated as-is, with no URL encoding. For example, "42" yields the base
     * followed by "/music.html?resId=42", and a null id yields "resId=null".
     */
    public static String getShareMusicUrl(String music_id)
    {
        String base_url = "https://share-site.example:8008";
        return base_url + "/music.html?resId=" + music_id;
    }

    public static String getShareAlbumUrl(String album_id)
    {
        String base_url = "https://share-site.example:8008";
        return base_url + "/album.html?resId=" + album_id;
    }

    public static String getShareActorUrl(String actor_id)
    {
        String base_url = "https://share-site.example:8008";
        return base_url + "/actor.html?resId=" + actor_id;
    }


    private static final String KEY_BANNER_PAGE = "KEY_BANNER_PAGE";
    public static void setBannerPage(Context context, int bannerPage){
        // Every setting here shares the private "userInfo" file, so key names
        // must stay distinct. commit() writes synchronously on the calling thread.
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        settings.edit().putInt(KEY_BANNER_PAGE, bannerPage).commit();
    }
    /**
     * Returns 0 until setBannerPage has stored a value.
     */
    public static int getBannerPage(Context context){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return settings.getInt(KEY_BANNER_PAGE, 0);
    }

    private static final String KEY_LAST_PLAYER_PAGE = "KEY_LAST_PLAYER_PAGE";
    public static void setLastPage(Context context, int lastPage){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        settings.edit().putInt(KEY_LAST_PLAYER_PAGE, lastPage).commit();
    }
    public static int getLastPage(Context context){
            return 1;
    }

    private static final String KEY_CLOSE_TIME = "KEY_CLOSE_TIME";
    /**
     * Stores the minute count as an int; getCloseTime returns 0 when none has been saved.
     */
    public static void setCloseTime(Context context, int nMinutes){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        settings.edit().putInt(KEY_CLOSE_TIME, nMinutes).commit();
    }
    public static int getCloseTime(Context context){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return settings.getInt(KEY_CLOSE_TIME, 0);
    }

    private static final String KEY_CLOSE_TIME_V = "KEY_CLOSE_TIME_V";
    /**
     * Stored as a long under its own key, separate from the minute count; getCloseTimeV reads 0
     * when unset.
     */
    public static void setCloseTimeV(Context context, long nTimestamp){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        settings.edit().putLong(KEY_CLOSE_TIME_V, nTimestamp).commit();
    }
    public static long getCloseTimeV(Context context){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return settings.getLong(KEY_CLOSE_TIME_V, 0);
    }

    private static final String KEY_BIAN_XIA = "KEY_BIAN_XIA";
    /**
     * Stored as a boolean, which getBianxia reads back as false until set.
     */
    public static void setBianxia(Context context, boolean bFlag){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        settings.edit().putBoolean(KEY_BIAN_XIA, bFlag).commit();
    }
    public static boolean getBianxia(Context context){
        SharedPreferences settings = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_BIAN_XIA, false);
    }


}
