/*
 * Base binding for a channel row that forwards the component, root view and field count to
 * ViewDataBinding and exposes no view fields of its own.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ChannelItemBinding extends ViewDataBinding {
    public ChannelItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView channelImg, TextView channelName, ImageView channelTs, ImageView imgPlayTag,
        TextView nowProgram) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
