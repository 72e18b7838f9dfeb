/*
 * When the login ViewStub inflates, binds the inflated view with DataBindingUtil.bind and stores
 * the resulting binding in the activity's loginBind field.
 */
package app.taltenia.listeners;

import android.view.View;
import android.view.ViewStub;

import androidx.databinding.DataBindingUtil;

import com.renbevia.taltenia.TalteNiaAct;

public class LoginStubListener implements ViewStub.OnInflateListener {
        public final TalteNiaAct activity;
        public LoginStubListener(final TalteNiaAct activity){
            this.activity=activity;
        }
        @Override
        public void onInflate(final ViewStub stub, final View inflated) {
            activity.loginBind= DataBindingUtil.bind(inflated);
        }
    }
