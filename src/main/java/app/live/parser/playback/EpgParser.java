package app.live.parser.playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vallarex.playback.EpgObj;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a day's EPG file {"data":{"list":[{"start","end","title","playTimestamp","endTimestamp"}]}}
 * into epgs, keyed 0..n-1 in file order. An empty or unreadable answer leaves epgs null, so the
 * day is not cached as fetched.
 */
public class EpgParser {
    public SparseArray<EpgObj> epgs;

    public void parse(Context context, String valStr) {
        if (TextUtils.isEmpty(valStr)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(valStr).optJSONObject("data");
            JSONArray arr = data == null ? null : data.optJSONArray("list");
            if (arr == null) {
                return;
            }
            epgs = new SparseArray<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                EpgObj epg = new EpgObj();
                epg.setShowPlayTime(o.optString("start"));
                epg.setShowEndTime(o.optString("end"));
                epg.setTitle(o.optString("title"));
                epg.setPlayTimestamp(o.optString("playTimestamp"));
                epg.setEndTimestamp(o.optString("endTimestamp"));
                epgs.put(epgs.size(), epg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
