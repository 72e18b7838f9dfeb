/*
 * Holds a live channel catalog: the kinds, each kind's channels keyed by kind name, and the
 * current kind and channel positions, all written by CatalogScanTask, a Runnable whose Future is
 * kept in future. The task fetches a JSON list over HTTP, parses it with ChalListParser, installs
 * copied containers and the parser's indexes, sets loaded, then calls onGetDataOver on the
 * client's act listeners up to actListenerCount. Readers resolve names through getKindName and
 * pick the current channel with selectChal, so both give useful results only after a scan has
 * finished.
 */
package app.live.catalog;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.utils.AppMain;

import app.live.ActManager;
import app.live.parser.ChalListParser;
import app.session.LinkClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ChalCatalog {
    public ArrayList<Kind> kinds;
    /**
     * Maps a kind name, as getKindName returns it, to that kind's channels.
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
     * True only after a scan in which total and kindCount both came out positive.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);
    public AtomicReference<Chal> currentChal = new AtomicReference<>();

    public int defaultKindIndex;

    public Future<?> future;
    public CatalogScanTask task;

    public String getCurrentKindName() {
        return getKindName(kindId);
    }

    /**
     * An empty key or an unset map gives an empty list, but a key the map lacks gives null, so
     * callers must check for null.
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
     * cancel(true) interrupts a running scan; clearing the task's owner makes a scan that has
     * already copied its owner skip the listener calls, and one that has not yet copied it end in
     * its catch block.
     */
    public final void cancelTasks(){
        Future<?> f = future;
        if(f != null){
            f.cancel(true);
            future = null;
        }
        CatalogScanTask t = task;
        if(t != null){
            t.owner = null;
            task = null;
        }
    }

    public String getKindName(int p){
        String n = null;
        // Returns "" when p is negative, kinds is unset, kindCount is not positive, or the name is
        // null or empty.
        Kind kind = p < 0 || kinds == null || kindCount <= 0 ? null : kinds.get(p);
        n = kind == null ? "" : kind.getName();
        return TextUtils.isEmpty(n) ? "" : n;
    }

    /**
     * Example: the kind at kindId is named "A", chalsByKey maps "A" to five channels and channelId
     * is 2, so chalCount becomes 5 and the third channel becomes current; with no list, chalCount
     * is 0 and currentChal is set to null.
     */
    public Chal selectChal(){
        List<Chal> l = getChalsByKey(getCurrentKindName());
        chalCount = l == null ? 0 : l.size();
        Chal c = channelId >= 0 && chalCount > 0 ? l.get(channelId) : null;
        currentChal.set(c);
        return currentChal.get();
    }

    public static class CatalogScanTask implements Runnable {
        public ChalCatalog owner;

        public CatalogScanTask(ChalCatalog owner, boolean clearCheckData) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LinkClient client = ActManager.getClient();
            try {
                String valStr = null;
                int tryCount = 0;
                // Makes at most four requests, since tryCount++ < 3 passes for 0, 1 and 2; a
                // non-empty reply ends the loop at once.
                do {
                    valStr = OKHttpUtils.getIns().getUrlStr(
                        "http://channels.example:26789/list/ghjnvq5o/cr.json",
                        client.buildInnerHeaders(AppMain.ctx(), true)
                    );
                    if (!TextUtils.isEmpty(valStr)) {
                        break;
                    }
                } while (tryCount++ < 3);

                MLog.d("a", String.format("ScanChalListTask valStr = %s", valStr));
                ChalListParser parser = new ChalListParser();
                parser.parse(valStr);

                // 保存查询到的频道列表数据
                // Read once, so cancelTasks cannot stop the writes below half way.
                ChalCatalog owner = this.owner;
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
                // Clears the field, because the local owner ends with the try block, so the task
                // keeps no catalog after run.
                owner = null;
            }
        }
    }
}
