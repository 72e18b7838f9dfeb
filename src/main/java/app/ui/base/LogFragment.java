/*
 * A Fragment base that logs each lifecycle callback through MLog and turns stop and destroy into
 * guarded hooks for subclasses. onStart clears the stopped flag, so execExStop runs once per
 * start–stop cycle. The destroyed flag is never cleared, so execExDestroy runs at most once per
 * instance. onCreateView returns null, so any view must come from a subclass.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rendara.utils.MLog;

public class LogFragment extends Fragment
{
    /**
     * Static and read by the base callbacks, so log lines from every subclass carry this class's
     * simple name.
     */
    public final static String TAG = LogFragment.class.getSimpleName();
    /**
     * Set just before execExStop and cleared in onStart, so repeated onStop calls without a new
     * start do not run the hook again.
     */
    public boolean stopped;
    public boolean destroyed;

    @Override
    public void onAttach(Context context) { super.onAttach(context); MLog.d(TAG, "onAttach"); }

    @Override
    public void onAttachFragment(Fragment childFragment) { MLog.d(TAG, "onAttachFragment"); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        // Returning null leaves the fragment without a view unless a subclass overrides this.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { MLog.d(TAG, "onViewCreated"); }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); MLog.d(TAG, "onActivityCreated"); }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        stopped = false;
    }

    @Override
    public void onResume() { super.onResume(); MLog.d(TAG, "onResume"); }

    @Override
    public void onPause() { super.onPause(); MLog.d(TAG, "onPause"); }

    @Override
    public void onStop() {
        super.onStop();
        MLog.d(TAG, "onStop");

        MLog.d(TAG, String.format("execStop %b", stopped));
        // The hook runs after super.onStop, so subclasses see the fragment already stopped.
        if (!stopped) {
            stopped = true;
            execExStop();
        }
    }

    public void execExStop() {
        MLog.d(TAG, "execExStop");
        // 子类重载
    }

    @Override
    public void onDestroyView() { super.onDestroyView(); MLog.d(TAG, "onDestroyView"); }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "onDestroy");

        MLog.d(TAG, String.format("execDestroy %b", destroyed));
        // Because destroyed is never reset, even a repeated onDestroy cannot run execExDestroy a
        // second time.
        if (!destroyed) {
            destroyed = true;
            execExDestroy();
        }
    }

    public void execExDestroy() {
        MLog.d(TAG, "execExStop");
        // 子类重载
    }

    @Override public void onDetach() { super.onDetach(); MLog.d(TAG, "onDetach"); }
}
