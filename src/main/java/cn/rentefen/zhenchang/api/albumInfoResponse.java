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

/**
 * Reply for one album: its ALBUM details and a page of MUSIC tracks, both nested in the data
 * object. status and paginated sit at the top level.
 */
@Table(name="albumInfoResponse")

public class albumInfoResponse extends Model{

    @Column(name = "status")
    public STATUS status;

    /**
     * Not declared as a column; it maps to data.music_list.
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
            JSONObject localArrayObject = null;
            JSONObject localItemObject = null;
            localArrayObject = jsonObject.optJSONObject("data");
            JSONObject localItemArray3 = localArrayObject;
            // With no data object, music_list, album_info and paginated all keep their prior
            // values; only status is replaced.
            if (localItemArray3 != null) {
                JSONArray localItemArray1 = localItemArray3.optJSONArray("music_list");
                if (localItemArray1 != null) {
                    // Items are appended without clearing, so a second parse keeps the earlier
                    // tracks.
                    for ( int i = 0; i < localItemArray1.length(); i++ ) {
                        localArrayObject = localItemArray1.getJSONObject(i);
                        localItemObject = localArrayObject;
                        MUSIC subItem2 = new MUSIC();
                        subItem2.fromJson(localItemObject);
                        music_list.add(subItem2);
                    }
                }
                JSONObject localItemArray4 = localItemArray3;
                ALBUM subItem1 = new ALBUM();
                subItem1.fromJson(localItemArray4.optJSONObject("album_info"));
                this.album_info = subItem1;
                PAGINATED subItem3 = new PAGINATED();
                // Read from the top level, not from data, but only when data is present.
                subItem3.fromJson(jsonObject.optJSONObject("paginated"));
                this.paginated = subItem3;
            }
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        JSONObject localItemObject1 = null;
        if ( status != null) {
            localItemObject.put("status", status.toJson());
        }
        // Rebuilds the nested data object so the output has the shape fromJson reads. data is
        // written even when it holds only an empty music_list.
        localItemObject1 = new JSONObject();
        JSONObject localItemArray3 = localItemObject1;
        JSONArray itemJSONArray1 = new JSONArray();
        for ( int k = 0; k < music_list.size(); k++ ) {
            MUSIC subItem3 = music_list.get(k);
            JSONObject localItemObject2 = subItem3.toJson();
            itemJSONArray1.put(localItemObject2);
        }
        localItemArray3.put("music_list", itemJSONArray1);
        if ( album_info != null) {
            localItemArray3.put("album_info", album_info.toJson());
        }
        localItemObject.put("data", localItemArray3);
        if ( paginated != null) {
            localItemObject.put("paginated", paginated.toJson());
        }
        return localItemObject;
    }

}
