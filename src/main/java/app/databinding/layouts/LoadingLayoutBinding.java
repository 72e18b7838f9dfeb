/*
 * Typed holder for a loading layout: it passes component, root and field count to ViewDataBinding
 * and keeps the root RelativeLayout as a final field for callers to reach.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LoadingLayoutBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout rootLayout;

    public LoadingLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout rootLayout, TextView loadText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
