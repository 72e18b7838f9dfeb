package app.databinding.layouts;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Makes the binding class of a layout from its inflated root view(s); used by the data-binding
 * runtime (DataBindingUtil). Layouts without a binding give null.
 */
public class DataBinderMapperImpl {

    public static ViewDataBinding getDataBinder(String layout, View[] roots) {
        switch (layout) {
            case "my_anim":
                return new PlayerBindingImpl(null, roots);
            case "list_layout":
                return new ChannelListBindingImpl(null, roots[0]);
            case "center_load_layout":
                return new BufferInfoBindingImpl(null, roots[0]);
            case "bottom_layout":
                return new BottomInfoBindingImpl(null, roots[0]);
            case "login_layout":
                return new LoadingLayoutBindingImpl(null, roots[0]);
            case "epg_item":
                return new ChannelItemBindingImpl(null, roots[0]);
            case "kind_item":
                return new KindNameBindingImpl(null, roots[0]);
            default:
                return null;
        }
    }
}
