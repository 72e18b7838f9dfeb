/*
 * Turns the channel-list reply text into Chal objects stored in a SparseArray under consecutive
 * integer keys, with total counting them.
 */
package app.live.parser.playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vallarex.playback.Chal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the 1-1-8 reply {"data":{"channels":[{"id","name","channelId","url"}]}} into chals, keyed
 * 0..total-1 in list order. Anything unreadable leaves an empty list.
 */
public class ChalSimpleParser {
    /**
     * Keys come from total, so they run without gaps even when entries are skipped.
     */
    public SparseArray<Chal> chals = new SparseArray<>();
    public int total;

    /**
     * A second call keeps earlier entries and total, so 3 channels then 2 end with keys 0..4 and
     * total 5.
     */
    public void parse(Context context, String valStr) {
        if (TextUtils.isEmpty(valStr)) {
            return;
        }
        try {
            // A missing or wrong-typed data or channels field gives null and returns quietly; text
            // that is not JSON throws into the catch.
            JSONObject data = new JSONObject(valStr).optJSONObject("data");
            JSONArray arr = data == null ? null : data.optJSONArray("channels");
            if (arr == null) {
                return;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                // A non-object entry is skipped without using a key.
                if (o == null) {
                    continue;
                }
                Chal chal = new Chal();
                // optString gives an empty string for an absent field, so these setters never
                // receive null.
                chal.setId(o.optString("id"));
                chal.setName(o.optString("name"));
                chal.setChannelId(o.optString("channelId"));
                chal.setUrl(o.optString("url"));
                chals.put(total++, chal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
