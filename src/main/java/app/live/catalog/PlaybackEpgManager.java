/*
 * Loads playback data in two tasks: WeekScheduleTask builds a seven-day date table, fetches the
 * channel list through the client's requestData, stores the parsed channels and tells the client's
 * act listeners, while EpgLoadTask fetches one channel's programme guide for one date over HTTP.
 * Guides are cached in epgCache under channel id and then date, so each pair is downloaded once
 * until WeekScheduleTask replaces the cache. Guide results go to the EpgCallback list, which
 * addOnEpgListener and delOnEpgListener keep in step with epgListenerCount. Each task releases its
 * references in clearRefs when run ends.
 */
package app.live.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgObj;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import app.event.callback.EpgCallback;
import app.live.ActManager;
import app.live.parser.playback.ChalSimpleParser;
import app.live.parser.playback.EpgParser;
import app.session.LinkClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackEpgManager extends LinkClient {
    public SparseArray<Chal> chalsById;
    /**
     * Keys 0 to 6 count days back from the day the schedule task ran, 0 being that day.
     */
    public SparseArray<ChalDate> chalDates;
    /**
     * Channel id, then date string, then that date's parsed guide entries.
     */
    public ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>> epgCache;
    public int chalTotal;
    public int dayCount;
    public Future<?> chalFuture;
    public Future<?> epgFuture;
    public List<EpgCallback> epgListeners = new ArrayList<>();
    /**
     * Mirrors the size of epgListeners; EpgLoadTask loops up to this count.
     */
    public int epgListenerCount = 0;

    public AtomicBoolean chalsReady = new AtomicBoolean(false);
    public AtomicBoolean epgReady = new AtomicBoolean(false);

    public static class WeekScheduleTask implements Runnable {
        public PlaybackEpgManager owner;
        public Context context;

        public WeekScheduleTask(Context context, PlaybackEpgManager owner) {
            this.owner = owner;
            this.context = context;
        }

        /**
         * Resets epgReady to false only while an owner is attached, then detaches it; run calls
         * this from finally.
         */
        public void clearRefs(){
            context = null;
            PlaybackEpgManager o = owner;
            if(o != null){
                o.epgReady.set(false);
                owner = null;
            }
        }

        @Override
        public void run() {
            try {
                if (owner.epgCache != null) {
                    owner.epgCache.clear();
                }
                // The channel array is emptied here but replaced only after a successful fetch
                // below, so a failed request leaves chalsById empty.
                if (owner.chalsById != null) {
                    owner.chalsById.clear();
                }

                owner.epgCache = new ArrayMap<>();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                // 存放时间的变量
                Calendar calP = Calendar.getInstance();

                owner.chalDates = new SparseArray<>();
                ChalDate p = new ChalDate();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekId runs from 0 for
                // Sunday to 6 for Saturday.
                p.setWeekId(calP.get(Calendar.DAY_OF_WEEK) - 1);
                p.setDate(sdf.format(calP.getTime()));
                int pId = 0;
                owner.chalDates.put(pId, p);
                int pCount = 7;
                // 循环获取每天的日期
                for (pId = 1; pId < pCount; pId++) {
                    calP.add(Calendar.DATE, -1);
                    p = new ChalDate();
                    p.setWeekId(calP.get(Calendar.DAY_OF_WEEK) - 1);
                    p.setDate(sdf.format(calP.getTime()));
                    owner.chalDates.put(pId, p);
                }

                owner.dayCount = 7;

                LinkClient client = ActManager.getClient();

                // 查询频道列表数据
                String valStr = client.requestData(
                    "1-1-8"
                );

                // 生成频道对象数组
                ChalSimpleParser parser = new ChalSimpleParser();
                parser.parse(context, valStr);

                // 写文件
                if(!TextUtils.isEmpty(valStr)){
                    Utils.saveDataToSD(AppMain.ctx(), "chalList.txt", valStr);
                }

                // If clearRefs has detached the owner meanwhile, nothing is stored and no listener
                // is called.
                if(owner != null){
                    owner.chalsById = parser.chals;
                    owner.chalTotal = parser.total;
                    // dayCount is 7 at this point, so readiness depends on chalTotal being
                    // positive.
                    owner.chalsReady.set(owner.chalTotal > 0 && owner.dayCount > 0);

                    int lC = ActManager.getClient().actListenerCount;
                    List<OnActListener> l = ActManager.getClient().actListeners;

                    for (int i = 0; i < lC; i++){
                        l.get(i).onGetDataOver();
                    }
                }

                // Drops the parser's reference to the array that owner.chalsById now holds.
                parser.chals = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearRefs();
            }
        }
    }


    /**
     * Serves one channel and date pair from epgCache or downloads it, then hands the result to
     * every EpgCallback counted in epgListenerCount.
     */
    public class EpgLoadTask implements Runnable {

        public Context context;
        public PlaybackEpgManager owner;
        public String channelId;
        public String date;

        public EpgLoadTask(Context context, PlaybackEpgManager owner, String channelId, String date) {
            this.context = context;
            this.owner = owner;
            this.channelId = channelId;
            this.date = date;
        }

        public void clearRefs(){

            context = null;
            owner = null;
            channelId = null;
            date = null;

        }

        @Override
        public void run() {
            try {
                SparseArray<EpgObj> epgs = null;
                if(!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(date)){
                    ArrayMap<String, SparseArray<EpgObj>> m = owner.epgCache.get(channelId);
                    int mP = m == null ? 0 : m.size();
                    // A channel entry whose size is not positive is replaced with a new map. That
                    // map is read back from the cache before use.
                    if (mP <= 0) {
                        m = new ArrayMap<>();
                        owner.epgCache.put(channelId, m);
                        m = owner.epgCache.get(channelId);
                    }

                    epgs = m.get(date);
                    // A missing date gives -1 and triggers a download; a date cached with an empty
                    // array has size 0 and is served as is, so an empty guide is not fetched
                    // again.
                    mP = epgs == null ? -1 : epgs.size();
                    if (mP < 0) {
                        String param = String.format("%s/dvr/mt9txb8x/epg/%s/%s.json",
                            HostUtil.Ins().getCurDataHost(),
                            channelId,
                            date);

                        String valStr = OKHttpUtils.getIns().getJsonUrlStr(
                            param,
                            (ArrayMap) owner.buildInnerHeaders(AppMain.ctx(), false),
                            null
                        );

                        // 写文件
                        Utils.saveDataToSD(AppMain.ctx(), String.format("%s_list.txt", date), valStr);

                        EpgParser p = new EpgParser();
                        p.parse(context, valStr);
                        m.put(date, p.epgs);
                        epgs = p.epgs;
                    }
                }

                // Listeners receive null when channelId or date is empty.
                for (int i = 0; i < owner.epgListenerCount; i++){
                    owner.epgListeners.get(i).onEpgLoaded(epgs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearRefs();
            }
        }

    }

    /**
     * indexOf compares with equals, so an equal callback is added only once and the count grows
     * only when the list does.
     */
    public void addOnEpgListener(EpgCallback callback){
        if(callback != null) {
            int p = epgListeners.indexOf(callback);
            if (p < 0) {
                epgListeners.add(callback);
                epgListenerCount++;
            }
        }
    }

    /**
     * remove(Object) drops the first equal entry, which is the only copy that addOnEpgListener
     * allows.
     */
    public void delOnEpgListener(EpgCallback callback){
        if(callback != null) {
            int p = epgListeners.indexOf(callback);
            if (p >= 0) {
                epgListeners.remove(callback);
                epgListenerCount--;
            }
        }
    }



}
