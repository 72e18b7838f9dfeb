package app.session;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendara.BuildConfig;
import com.rendara.data.Dev;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The backend link: builds requests (REGCls with Params), sends them and hands the answer text to
 * the caller, keeps the session listeners and runs tasks on its executors.
 * <p>
 * Transport: POST of the JSON request {"method","ver","comId","key","params"} to apiUrl (Gson,
 * Params fields up to version 1.6, nulls left out); the answer is {"code","msg","data"} and the
 * parsers read only "data". All requests go through OKHttpUtils.
 */
public class LinkClient {
    public static final String TAG = "LinkClient";

    public List<OnActListener> actListeners = new ArrayList<>();
    public int actListenerCount = 0;
    public Map<String, Future<HostTask>> hostFutures = new HashMap<>();
    public Map<String, HostTask> hostTasks = new HashMap<>();
    public ExecutorService taskExecutor = Executors.newCachedThreadPool();
    public ExecutorService ioExecutor = Executors.newCachedThreadPool();

    public String apiUrl;
    public String comId;
    public String authKey;
    public Context context;
    public UsrInfo usrInfo = UsrInfo.Ins();
    public HostUtil hostUtil = HostUtil.Ins();
    public AppAdapter appAdapter;
    public volatile boolean blocked;

    public Gson gson = new GsonBuilder().setVersion(1.6).create();

    public LinkClient() {
    }

    /**
     * Null and duplicate listeners are ignored, so actListenerCount stays the list size.
     */
    public synchronized void addActListener(OnActListener l) {
        if (l == null || actListeners == null || actListeners.contains(l))
            return;
        List<OnActListener> n = new ArrayList<>(actListeners);
        n.add(l);
        actListeners = n;
        actListenerCount = n.size();
    }

    public synchronized void delActListener(OnActListener l) {
        if (l == null || actListeners == null || !actListeners.contains(l))
            return;
        List<OnActListener> n = new ArrayList<>(actListeners);
        n.remove(l);
        actListeners = n;
        actListenerCount = n.size();
    }

    /**
     * A copy of the listeners, safe to walk while others add or remove.
     */
    public synchronized List<OnActListener> listeners() {
        return actListeners == null ? new ArrayList<>() : new ArrayList<>(actListeners);
    }

    /**
     * While blocked no request leaves (requestData answers null).
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Headers for streams and pictures of the data hosts: the session token and company id, with
     * the device MAC too when withDevice. Null without a token (no session: nothing plays).
     */
    public ArrayMap<String, String> buildInnerHeaders(Context ctx, boolean withDevice) {
        UsrInfo info = UsrInfo.Ins();
        if (TextUtils.isEmpty(info.getToken()))
            return null;
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("X-Token", info.getToken());
        headers.put("X-Com-Id", comId == null ? "" : comId);
        if (withDevice)
            headers.put("X-Mac", info.getUsrMAC());
        return headers;
    }

    /**
     * A request for method id with the device and account fields filled.
     */
    public REGCls buildRegCls(String id) {
        REGCls reg = new REGCls(id, BuildConfig.METHOD_VER, comId, authKey);
        Params p = reg.getParams();
        UsrInfo info = UsrInfo.Ins();
        Dev dev = Dev.Ins();
        p.setSn(info.getUsrMAC());
        p.setDevice_id(info.getUsrMAC());
        p.setClient_id(info.getUsrID());
        p.setPassword(info.getUsrPS());
        p.setToken(info.getToken());
        p.setHardware(dev.getHardware() == null ? "" : dev.getHardware());
        p.setVersion(dev.getVerCode() == null ? "" : dev.getVerCode());
        p.setApp_id(dev.getAppID());
        return reg;
    }

    public String requestData(String id) {
        return requestDataWith(id, buildRegCls(id));
    }

    /**
     * Sends reg; the answer text, null when blocked, not configured or on failure.
     */
    public String requestDataWith(String id, REGCls reg) {
        if (blocked || TextUtils.isEmpty(apiUrl) || reg == null)
            return null;
        reg.method = id;
        String body = gson.toJson(reg);
        String val = OKHttpUtils.getIns().getJsonUrlStr(apiUrl, null, body);
        MLog.d(TAG, "request " + id + " -> " + val);
        return val;
    }

    @SuppressWarnings("unchecked")
    public <T> Future<T> submitTask(Runnable task) {
        if (taskExecutor == null)
            taskExecutor = Executors.newCachedThreadPool();
        return (Future<T>) taskExecutor.submit(task);
    }

    /**
     * Probes every data host once (HostTask.costMs tells which answer).
     */
    public synchronized void checkDataHosts() {
        if (hostTasks == null || hostFutures == null || hostUtil == null)
            return;
        for (String host : hostUtil.dataHosts) {
            HostTask old = hostTasks.get(host);
            if (old != null)
                old.release();
            HostTask task = new HostTask(this, host);
            hostTasks.put(host, task);
            hostFutures.put(host, ioExecutor.submit(task, task));
        }
    }

    /**
     * One probe of a data host: GET <host>/ping, time taken in costMs (-1 when unreachable).
     */
    public static class HostTask implements Runnable {
        public LinkClient client;
        public String host;
        public volatile long costMs = -1;

        public HostTask(LinkClient client, String host) {
            this.client = client;
            this.host = host;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            String val = OKHttpUtils.getIns().getUrlStr(host + "/ping", null);
            if (val == null)
                return;
            costMs = System.currentTimeMillis() - start;
            MLog.d(TAG, "host " + host + " " + costMs + "ms");
        }

        public void release() {
            client = null;
        }
    }
}
