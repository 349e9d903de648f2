/*
 * Holds shared constants: key names for the share title, link, picture and text, a permission
 * scope string for Sina Weibo, and two integer values.
 */
package cn.rentefen.zhenchang;

public class ShareConst
{
    /**
     * Each value is a plain key string, and all four differ from one another.
     */
    public static final String umeng_Share_Title = "Share_Title";//分享标题
    public static final String umeng_Share_Url = "Share_Url";//分享链接
    public static final String umeng_Share_Pic = "Share_Pic";//分享图片
    public static final String umeng_Share_Text = "Share_Text";//分享内容


    // 新浪微博SCOPE
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog";

    public static final int SPECIFICATION_VALUE = 5;
    public static final int WEIXIN_PAY = 4;
}
