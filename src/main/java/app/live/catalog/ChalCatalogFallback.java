/*
 * Holds the same channel catalog shape as the HTTP-fed catalog, but FallbackScanTask gets its list
 * from the session client's requestData instead of a fixed URL. After parsing with ChalListParser,
 * the task installs copied containers and the parser's indexes, sets loaded, then calls
 * onGetDataOver on the client's act listeners up to actListenerCount. getKindName and selectChal
 * read kindId, channelId and chalsByKey, so they depend on a finished scan. cancelTasks stops the
 * Future and detaches the task.
 */
package app.live.catalog;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.MLog;

import app.live.ActManager;
import app.live.parser.ChalListParser;
import app.session.LinkClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ChalCatalogFallback {
    public ArrayList<Kind> kinds;
    /**
     * Keyed by kind name; selectChal finds the current kind's channels here.
     */
    public ArrayMap<String, ArrayList<Chal>> chalsByKey;
    public int total;
    // 频道索引值
    public int channelId;
    public int chalTarget;
    public int  chalCount;
    // 类别索引值
    public int kindId;
    public int kindTarget;
    public int kindCount;
    /**
     * Set true only when the last scan gave a positive total and at least one kind.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);
    public AtomicReference<Chal> currentChal = new AtomicReference<>();

    public int defaultKindIndex;

    public Future<?> future;
    public FallbackScanTask task;

    public String getCurrentKindName() {
        return getKindName(kindId);
    }

    /**
     * Gives an empty list for an empty key or missing map, yet null for an unknown key; selectChal
     * treats that null as zero channels.
     */
    public List<Chal> getChalsByKey(String key) {

        List<Chal> chals = Collections.emptyList();
        if (!TextUtils.isEmpty(key)) {
            chals = chalsByKey != null ? chalsByKey.getOrDefault(key, null) : chals;
        }
        return chals;

    }

    public String getCurrentChalName(){
        String name = null;
        Chal chal = currentChal.get();
        name = chal == null ? "" : chal.getName();
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public String getDefaultKindName(){
        return getKindName(defaultKindIndex);
    }

    public boolean isLoaded(){
        return loaded.get();
    }



    /**
     * After this, a scan still running skips its listener calls, and one that has not yet copied
     * its owner ends in the catch block.
     */
    public final void cancelTasks(){
        Future<?> f = future;
        if(f != null){
            f.cancel(true);
            future = null;
        }
        FallbackScanTask t = task;
        if(t != null){
            t.owner = null;
            task = null;
        }
    }

    public String getKindName(int p){
        String n = null;
        // Yields "" for a negative index, no kinds, a non-positive kindCount, or a null or empty
        // name.
        Kind kind = p < 0 || kinds == null || kindCount <= 0 ? null : kinds.get(p);
        n = kind == null ? "" : kind.getName();
        return TextUtils.isEmpty(n) ? "" : n;
    }

    /**
     * Example: with kindId naming kind "B", which maps to three channels, and channelId 0,
     * chalCount becomes 3 and the first channel is stored and returned.
     */
    public Chal selectChal(){
        List<Chal> l = getChalsByKey(getCurrentKindName());
        chalCount = l == null ? 0 : l.size();
        Chal c = channelId >= 0 && chalCount > 0 ? l.get(channelId) : null;
        currentChal.set(c);
        return currentChal.get();
    }

    public static class FallbackScanTask implements Runnable {
        public ChalCatalogFallback owner;

        public FallbackScanTask(ChalCatalogFallback owner, boolean clearCheckData) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LinkClient client = ActManager.getClient();
            try {
                String valStr = null;
                int iC = 0;
                // Up to four calls are made, as iC++ < 3 holds for 0, 1 and 2; the first non-empty
                // reply stops the loop.
                do {
                    valStr = client.requestData(
                        "1-1-4"
                    );
                    if (!TextUtils.isEmpty(valStr)) {
                        break;
                    }
                } while (iC++ < 3);

                MLog.d("b", String.format("ScanChalListTask valStr = %s", valStr));
                ChalListParser parser = new ChalListParser();
                parser.parse(valStr);

                // 保存查询到的频道列表数据
                // Read once, so cancelTasks cannot stop the writes below half way.
                ChalCatalogFallback owner = this.owner;
                // New containers, filled before they replace the old ones, so a reader sees the
                // old lists or the new ones, never empty ones.
                owner.chalsByKey = new ArrayMap<>(parser.chalMap);
                owner.kinds = new ArrayList<>(parser.kindList);

                owner.channelId = parser.chalIndex;
                owner.chalTarget = parser.defaultKindIndex;
                owner.defaultKindIndex = parser.defaultKindIndex;
                owner.kindId = parser.kindIndex;
                owner.chalCount = parser.chalCount;
                owner.total = parser.total;
                // Counted from the copied list, so getKindName's guard matches the kinds just
                // installed.
                owner.kindCount = owner.kinds.size();

                owner.loaded.set(owner.total > 0 && owner.kindCount > 0);

                // 通知数据加载完成
                // Not told when the task was cancelled meanwhile.
                if (this.owner != null) {
                    List<OnActListener> l = client.actListeners;
                    int lC = client.actListenerCount;
                    for (int i = 0; i < lC; i++){
                        l.get(i).onGetDataOver();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Assigns the field, not the try block's local, so the finished task releases the
                // catalog.
                owner = null;
            }
        }
    }
}
