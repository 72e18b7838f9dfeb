/*
 * Base activity that swaps fragments into one container and passes every resource lookup through
 * Utils.adaptWidth. It also turns onStop and onDestroy into run-once cleanup hooks that subclasses
 * override.
 */
package com.renbevia;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.flashTV51.R;
import com.rendara.utils.Utils;

import app.event.EventBus;

public class BaseActivity extends FragmentActivity {
    public boolean execStoped;
    public boolean execDestroyed;
    public boolean actRestarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment is registered with EventBus before the transaction. Adding to the back stack
     * lets Back restore whatever it replaces in main_fragment_container.
     */
    public void changeFragment(Fragment tarFragment) {
        EventBus.getInstance().addFragment(tarFragment);
        FragmentManager fragmentMgr = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.main_fragment_container, tarFragment);
        transaction.commit();
    }

    public void runStopOnce() {
        // onStart clears execStoped, so onStopCleanup runs once per start/stop cycle even if
        // runStopOnce is called again.
        if(this.execStoped) {
            return;
        }
        this.execStoped = true;
        this.onStopCleanup();
    }

    public void runDestroyOnce() {
        // execDestroyed is never reset, so onDestroyCleanup runs at most once per instance.
        if(this.execDestroyed) {
            return;
        }
        this.execDestroyed = true;
        this.onDestroyCleanup();
    }

    public void onStopCleanup() {
    }

    public void onDestroyCleanup() {
    }

    @Override
    public Resources getResources() {
        // Utils.adaptWidth is applied with 1280 on every call, so each lookup through this
        // activity passes through it first.
        Resources resources = super.getResources();
        Utils.adaptWidth(resources, 1280);
        return resources;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.execStoped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.runStopOnce();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.runDestroyOnce();
    }

    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }

    public boolean isActRestarted() {
        return this.actRestarted;
    }
}
