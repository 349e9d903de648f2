/*
 * Models the reply for one album's details, where data is an object holding the album under
 * album_info and its tracks under music_list. Status and paginated sit at the top level. fromJson
 * walks that layout into three fields and a list, and toJson rebuilds the same shape, so every key
 * ends up where fromJson expects it.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="albumInfoResponse")

public class albumInfoResponse extends Model{

    @Column(name = "status")
    public STATUS status;

    /**
     * Filled only from data.music_list and not annotated as a Column. It starts empty so toJson
     * can loop without a null check.
     */
    public ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();

    @Column(name = "album_info")
    public ALBUM album_info;

    @Column(name = "paginated")
    public PAGINATED paginated;

    public  albumInfoResponse() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            STATUS subItem = new STATUS();
            subItem.fromJson(jsonObject.optJSONObject("status"));
            this.status = subItem;
            JSONObject localItemObject = null;
            // Everything from data onward, including paginated, is read only when data is a JSON
            // object. Otherwise music_list, album_info and paginated keep their previous values.
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONArray localItemArray1 = dataObject.optJSONArray("music_list");
                if (localItemArray1 != null) {
                    for ( int i = 0; i < localItemArray1.length(); i++ ) {
                        // A non-object element throws JSONException here, after status is set and
                        // with music_list partly filled. Tracks are appended, so repeated calls
                        // accumulate.
                        localItemObject = localItemArray1.getJSONObject(i);
                        MUSIC subItem2 = new MUSIC();
                        subItem2.fromJson(localItemObject);
                        music_list.add(subItem2);
                    }
                }
                // ALBUM is created whenever data exists, receiving null from optJSONObject if
                // album_info is absent.
                ALBUM subItem1 = new ALBUM();
                subItem1.fromJson(dataObject.optJSONObject("album_info"));
                this.album_info = subItem1;
                PAGINATED subItem3 = new PAGINATED();
                // Read from the top-level object rather than from data, matching where toJson
                // writes it.
                subItem3.fromJson(jsonObject.optJSONObject("paginated"));
                this.paginated = subItem3;
            }
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        if ( status != null) {
            localItemObject.put("status", status.toJson());
        }
        // Data is always emitted with a music_list array, possibly empty. album_info is added only
        // when non-null, and paginated goes beside status outside data.
        JSONObject dataObject = new JSONObject();
        JSONArray itemJSONArray1 = new JSONArray();
        for ( int k = 0; k < music_list.size(); k++ ) {
            MUSIC subItem3 = music_list.get(k);
            JSONObject localItemObject2 = subItem3.toJson();
            itemJSONArray1.put(localItemObject2);
        }
        dataObject.put("music_list", itemJSONArray1);
        if ( album_info != null) {
            dataObject.put("album_info", album_info.toJson());
        }
        localItemObject.put("data", dataObject);
        if ( paginated != null) {
            localItemObject.put("paginated", paginated.toJson());
        }
        return localItemObject;
    }

}
