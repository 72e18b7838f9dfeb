/*
 * Typed holder for a buffering indicator layout: its constructor hands the component, root and
 * field count to ViewDataBinding and keeps the speed text, loading image and root layout as final
 * fields.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BufferInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView speedText;
    @NonNull
    public final ImageView loadingImageView;
    @NonNull
    public final RelativeLayout rootLayout;

    public BufferInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView speedText, TextView bufferTips, ImageView loadingImageView,
        View loadingLine, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.speedText = speedText;
        this.loadingImageView = loadingImageView;
        this.rootLayout = rootLayout;
    }
}
