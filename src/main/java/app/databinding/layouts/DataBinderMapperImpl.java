/*
 * Maps a layout resource id to its generated binding class, and maps a bound root's tag back to
 * that id. The single-view call wraps its view in a one-element array and goes through the array
 * call. getLayoutId produces the ids that getDataBinder switches on, so both switches need to list
 * the same layouts.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;

/**
 * Makes the binding class of a layout from its inflated root view(s); used by the data-binding
 * runtime (DataBindingUtil) through androidx.databinding.DataBinderMapperImpl. Layouts without a
 * binding give null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Wrapping the view in an array means both entry points share one switch.
        return getDataBinder(component, new View[]{view}, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] roots, int layoutId) {
        switch (layoutId) {
            case R.layout.my_anim:
                // Only this layout's binding is given every root; every other case reads roots[0],
                // so callers must pass at least one root.
                return new PlayerBindingImpl(component, roots);
            case R.layout.list_layout:
                return new ChannelListBindingImpl(component, roots[0]);
            case R.layout.center_load_layout:
                return new BufferInfoBindingImpl(component, roots[0]);
            case R.layout.bottom_layout:
                return new BottomInfoBindingImpl(component, roots[0]);
            case R.layout.login_layout:
                return new LoadingLayoutBindingImpl(component, roots[0]);
            case R.layout.epg_item:
                return new ChannelItemBindingImpl(component, roots[0]);
            case R.layout.kind_item:
                return new KindNameBindingImpl(component, roots[0]);
            default:
                // Any id not listed here, including the 0 that getLayoutId gives for an unknown
                // tag, produces null.
                return null;
        }
    }

    /** The layout of a bound root, from its tag "layout/<name>_0"; 0 when it has no binding. */
    @Override
    public int getLayoutId(String tag) {
        // A string switch throws NullPointerException on null, so a null tag is switched as "" and
        // falls through to the default case.
        switch (tag == null ? "" : tag) {
            case "layout/my_anim_0":
                return R.layout.my_anim;
            case "layout/list_layout_0":
                return R.layout.list_layout;
            case "layout/center_load_layout_0":
                return R.layout.center_load_layout;
            case "layout/bottom_layout_0":
                return R.layout.bottom_layout;
            case "layout/login_layout_0":
                return R.layout.login_layout;
            case "layout/epg_item_0":
                return R.layout.epg_item;
            case "layout/kind_item_0":
                return R.layout.kind_item;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        // No BR ids are named by this mapper, so every id gives null.
        return null;
    }
}
