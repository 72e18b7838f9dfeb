/*
 * Inflates its view once and returns the same view on later onCreateView calls, with initial focus
 * on OK. OK saves true under the key read from R.string.cr_vod_relief_flag and sends message 47
 * with 0L to the activity's handler. Any other click calls the activity's exitApp. execExDestroy
 * also unregisters the fragment from the EventBus.
 */
package app.vod.core.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.flashTV51.R;
import com.models.crvod.base.BaseActivity;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import app.event.EventBus;
import app.ui.base.LogFragment;

/**
 * First-run screen of the adult VOD area, shown while the cr_vod_relief_flag preference is false.
 * Agreeing stores the flag and sends 47, which opens the password screen; Cancel leaves.
 */
public class EntryFragment extends LogFragment implements View.OnClickListener {
    public static final String TAG = EntryFragment.class.getSimpleName();
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        // A reused rootView keeps its listeners, so inflation and wiring happen only on the first
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cr_vod_entry_fragment, container, false);
            Button okButton = rootView.findViewById(R.id.entry_ok_v);
            okButton.setOnClickListener(this);
            rootView.findViewById(R.id.entry_cancel_v).setOnClickListener(this);
            okButton.requestFocus();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while no activity is attached are ignored.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Every view other than entry_ok_v that uses this listener takes the exit branch.
        if (v.getId() == R.id.entry_ok_v) {
            // The preference key is the resource string's text, not its id.
            AppAdapter.getInstance().saveB(getString(R.string.cr_vod_relief_flag), true);
            Handler handler = activity.getHandler();
            // Without a handler no message is sent, but the flag has already been saved.
            if (handler != null)
                Utils.sendMsg(handler, 47, 0L);
        } else {
            activity.exitApp();
        }
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        EventBus.getInstance().unregister(this);
    }
}
