/*
 * parse fills kindList and chalMap together: kinds are added in reply order, and then the
 * favourite and decoder kinds are appended after them. addKind keeps the two in step, so every
 * Kind in kindList has a channel list under its name in chalMap. The start indices are then chosen
 * over the full list, app kinds included, and clamped to 0 when out of range.
 */
package app.live.parser;

import androidx.collection.SimpleArrayMap;

import com.android.flashTV51.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.utils.AppMain;
import com.vallarex.live.Chal;
import com.vallarex.live.Kind;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a live list reply (1-1-4 or cr.json): data.kinds[{name, channels[{id, name, url, icon}]}]
 * in shown order and the start data.default_kind / data.default_chal. total is the first kind's
 * channel count (number entry picks from that kind). Then adds the app's own kinds: favourites (sc_tv, the channels named in
 * FAV-LIST, looked up in every kind) and decoder (hw_dec 0, sf_dec 1). A null or unreadable reply leaves everything empty.
 */
public class ChalListParser {
    public static final String TAG = ChalListParser.class.getSimpleName();

    /**
     * The key is the kind name; it matches the name of a Kind in kindList.
     */
    public SimpleArrayMap<String, ArrayList<Chal>> chalMap = new SimpleArrayMap<>();
    public List<Kind> kindList = new ArrayList<>();
    public int kindIndex;
    public int defaultKindIndex;
    public int chalIndex;
    /**
     * chalCount is the channel count of the start kind, and chalIndex lies within it or is 0.
     */
    public int chalCount;
    public int total;

    public void parse(String json) {
        JSONObject data = null;
        try {
            // A null or unreadable string is caught and logged; data stays null and every field is
            // left as it was.
            data = new JSONObject(json).optJSONObject("data");
        } catch (Exception e) {
            MLog.e(TAG, "parse err " + e);
        }
        if (data == null) {
            return;
        }
        JSONArray kinds = data.optJSONArray("kinds");
        for (int i = 0; kinds != null && i < kinds.length(); i++) {
            JSONObject k = kinds.optJSONObject(i);
            String name = k == null ? "" : k.optString("name");
            // A kind with a missing or empty name, or a name already seen, is skipped, so the
            // first kind with that name wins.
            if (name.isEmpty() || chalMap.containsKey(name)) {
                continue;
            }
            ArrayList<Chal> chals = new ArrayList<>();
            JSONArray list = k.optJSONArray("channels");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject o = list.optJSONObject(j);
                if (o == null) {
                    continue;
                }
                Chal chal = new Chal();
                chal.setId(o.optInt("id"));
                chal.setName(o.optString("name"));
                // A missing url or icon stays null, while a missing name becomes "".
                chal.setUrl(o.optString("url", null));
                chal.setIcon(o.optString("icon", null));
                chals.add(chal);
            }
            addKind(name, chals);
        }
        if (kindList.isEmpty()) {
            return;
        }
        // For example, if the first kind in the reply has 40 channels, total is 40.
        total = chalMap.get(kindList.get(0).getName()).size();

        ArrayList<Chal> favs = new ArrayList<>();
        Object saved = AppAdapter.getInstance().getObj("FAV-LIST");
        if (saved instanceof List) {
            // Each saved name is found with indexOf, so a match depends on Chal.equals; the first
            // kind containing it wins, and names that are not found are dropped.
            for (Object favName : (List<?>) saved) {
                Chal probe = new Chal();
                probe.setName(String.valueOf(favName));
                for (Kind kind : kindList) {
                    ArrayList<Chal> chals = chalMap.get(kind.getName());
                    int index = chals.indexOf(probe);
                    if (index >= 0) {
                        favs.add(chals.get(index));
                        break;
                    }
                }
            }
        }
        // The favourites kind is added even when empty; if the reply already has a kind with this
        // name, addKind keeps the reply's kind instead.
        addKind(AppMain.res().getString(R.string.sc_tv), favs);

        ArrayList<Chal> decoders = new ArrayList<>();
        Chal hw = new Chal();
        hw.setId(0);
        hw.setName(AppMain.res().getString(R.string.hw_dec));
        decoders.add(hw);
        Chal sf = new Chal();
        sf.setId(1);
        sf.setName(AppMain.res().getString(R.string.sf_dec));
        decoders.add(sf);
        // The decoder kind holds two entries, with ids 0 and 1.
        addKind(AppMain.res().getString(R.string.decoder), decoders);

        kindIndex = data.optInt("default_kind", 0);
        // The range counts the app kinds too; for example, with 5 reply kinds plus 2 app kinds, a
        // default_kind of 9 falls back to 0.
        if (kindIndex < 0 || kindIndex >= kindList.size()) {
            kindIndex = 0;
        }
        defaultKindIndex = kindIndex;
        chalCount = chalMap.get(kindList.get(kindIndex).getName()).size();
        chalIndex = data.optInt("default_chal", 0);
        // For example, a default_chal of 50 in a 40-channel kind falls back to 0.
        if (chalIndex < 0 || chalIndex >= chalCount) {
            chalIndex = 0;
        }
    }

    private void addKind(String name, ArrayList<Chal> chals) {
        // Duplicate names are ignored, so no name appears twice in kindList and no list in chalMap
        // is replaced.
        if (chalMap.containsKey(name)) {
            return;
        }
        Kind kind = new Kind();
        kind.setName(name);
        kindList.add(kind);
        chalMap.put(name, chals);
    }
}
