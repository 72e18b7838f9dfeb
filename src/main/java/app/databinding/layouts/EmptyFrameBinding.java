/*
 * Typed holder for an empty-state frame: the constructor forwards component, root and field count
 * to ViewDataBinding and keeps only the root FrameLayout as a field for callers.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class EmptyFrameBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout rootLayout;

    public EmptyFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout rootLayout, TextView emptyText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
