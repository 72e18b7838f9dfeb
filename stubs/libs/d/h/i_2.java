package d.h;

import android.view.View;
import android.view.ViewStub;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Stand-in for the data-binding runtime's (obfuscated) ViewStubProxy: when the stub inflates,
 * c holds the inflated root and b its binding, then the listener set here is told. e is the
 * binding that holds this proxy.
 */
public class i_2 {
    public ViewStub stub;
    public ViewDataBinding b;
    public View c;
    public ViewDataBinding e;
    public ViewStub.OnInflateListener listener;

    public i_2(ViewStub viewStub) {
        stub = viewStub;
        stub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub s, View inflated) {
                c = inflated;
                b = DataBindingUtil.bind(inflated);
                stub = null;
                if (listener != null) {
                    listener.onInflate(s, inflated);
                    listener = null;
                }
            }
        });
    }

    public ViewStub getViewStub() {
        return stub;
    }

    public void setOnInflateListener(ViewStub.OnInflateListener l) {
        if (stub != null) {
            listener = l;
        }
    }
}
