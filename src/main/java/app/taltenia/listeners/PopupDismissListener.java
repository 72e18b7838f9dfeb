package app.taltenia.listeners;

import android.widget.PopupWindow;

import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.taltenia.TalteNiaAct;

/**
 * Reports popup dismissal to TalteNiaAct and keeps a strong reference to the activity while
 * registered.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final TalteNiaAct activity;
    public PopupDismissListener(final TalteNiaAct activity){
        this.activity=activity;
    }
    @Override
    public void onDismiss() {
        MLog.d(TalteNiaAct.TAG,"onDismiss");
        // Tells the activity's handler (message 15) that the popup was closed.
        Utils.sendMsg(activity.mHandler,15,0L);
    }
}
