/*
 * Sets up an activity base that applies a stored language to the context before it attaches, swaps
 * fragments into a container chosen by subclasses, and forwards connectivity broadcasts while
 * started. onCreate creates the receiver, onStart registers it, and onStop calls execStop, which
 * unregisters it and runs the onExecStop hook. onDestroy calls execDestroy, which detaches the
 * receiver and runs the onExecDestroy hook. The execStoped and execDestroyed flags make both steps
 * run at most once per cycle, so exitApp can run them early and the later lifecycle calls add
 * nothing.
 */
package com.models.crvod.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.flashTV51.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import app.event.EventBus;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {
    public final static String TAG = BaseActivity.class.getSimpleName();

    public Handler handler;
    public NetReceiver mReceiver;
    /**
     * View id that both changeFragment overloads pass to replace; a subclass must set it before
     * its first changeFragment call.
     */
    public int containerViewId;

    /**
     * Guards for execStop and execDestroy; onStart sets execStoped back to false after each new
     * registration.
     */
    public boolean actRestarted;
    public boolean execStoped;
    public boolean execDestroyed;

    @Override
    public void attachBaseContext(Context newBase) {
        MLog.d(TAG, "attachBaseContext");
        // The language string is read from AppAdapter under the key named by the app_language
        // resource, and Utils.getLocale turns it into a Locale.
        String lng = AppAdapter.getInstance().getStr(AppMain.res().getString(R.string.app_language));
        Locale locale = Utils.getLocale(newBase, lng);
        MLog.d("selectLanguage", locale.toString());
        // On API 24 and up a new configuration context carrying the locale replaces newBase; on
        // older versions the existing resources are updated in place instead.
        if (Build.VERSION.SDK_INT >= 24) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.setLocales(new LocaleList(locale));
            newBase = newBase.createConfigurationContext(configuration);
        } else {
            Resources resources = newBase.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(locale));
            } else {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, dm);
            }
        }
        // Passes the localized context, so resources the activity loads later use the chosen
        // locale.
        super.attachBaseContext(newBase);
    }

    public void execDestroy() {
        if(execDestroyed) {return;}
        execDestroyed = true;

        handler = null;
        if(mReceiver!=null) {
            // Clears the receiver's back reference so broadcasts that arrive after teardown return
            // at onReceive's null check.
            mReceiver.activity = null;
            mReceiver = null;
        }
        onExecDestroy();
    }
    public void onExecDestroy() {}

    public void changeFragment(Fragment fragment) {
        // Each swap is recorded in EventBus, whose count and fragment list MainActivity reads to
        // find the top fragment and to handle Back.
        EventBus.getInstance().addFragment(fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The replacement goes on the back stack, so Back restores the previous fragment.
        transaction.addToBackStack(null);
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    public void changeFragment(Fragment fragment, boolean pop) {
        EventBus.getInstance().addFragment(fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only a true pop adds a back-stack entry; with false the old fragment is replaced with no
        // way back.
        if(pop)
        transaction.addToBackStack(null);
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    public void exitApp() {
        // Stop comes first, so the receiver is unregistered before it is detached and cleared.
        execStop();
        execDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver per activity instance, registered again on every onStart.
        mReceiver = new NetReceiver(this);
        actRestarted = false;
    }
    @Override
    public void onStart() {
        super.onStart();
        execStoped = false;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Locale changes are registered too, but onReceive acts only on the connectivity action.
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, intentFilter);
    }
    public void onNetState(boolean state) {
    }

    public void execStop() {
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // so the flag stops a second unregister after exitApp.
        if(execStoped) {return;}
        execStoped = true;

        unregisterReceiver(mReceiver);
        onExecStop();
    }
    public void onExecStop() {
    }

    /**
     * Static, so it holds the activity only through the field that execDestroy clears.
     */
    public static class NetReceiver extends BroadcastReceiver {
        public BaseActivity activity;

        public NetReceiver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(activity == null) {return;}

            String action = intent.getAction();
            MLog.d(TAG, "action = " + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                activity.onNetState(Utils.isNetAvailable(context));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A no-op when exitApp already ran execDestroy.
        execDestroy();
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every resources lookup passes through Utils.adaptHeight with 720 and false before it is
        // returned.
        Utils.adaptHeight(res, 720, false);
        return res;
    }

    public boolean isActRestarted() {
        return actRestarted;
    }

    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver each time the activity stops, pairing with the registration in
        // onStart.
        execStop();
    }

}
