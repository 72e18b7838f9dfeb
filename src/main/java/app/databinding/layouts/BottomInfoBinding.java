/*
 * Typed holder for a bottom info layout's views: a subclass fills the base binding through super()
 * and keeps the channel id, channel name, root and speed views as final fields for callers to
 * read.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.views.MarqueeText;

public abstract class BottomInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView chalIdText;
    @NonNull
    public final MarqueeText chalNameText;
    @NonNull
    public final FrameLayout rootLayout;
    @NonNull
    public final TextView speedText;

    /**
     * Forwards the component, root and field count to ViewDataBinding before the fields are set.
     */
    public BottomInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView chalIdText, MarqueeText chalNameText, FrameLayout rootLayout,
        MarqueeText previewNextBody, TextView previewNextHead, MarqueeText previewNowBody,
        TextView previewNowHead, TextView speedText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chalIdText = chalIdText;
        this.chalNameText = chalNameText;
        this.rootLayout = rootLayout;
        this.speedText = speedText;
    }
}
