/*
 * Typed holder for a category text item: it forwards component, root and field count to
 * ViewDataBinding and exposes the root FrameLayout as a final field.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class KindTextBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout rootLayout;

    public KindTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout rootLayout, TextView kindItemText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
