package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.layouts.DataBinderMapperImpl;

/**
 * Stand-in for the data-binding runtime's DataBindingUtil: inflates for real and hands the views to
 * the app's mapper (app.databinding.layouts.DataBinderMapperImpl), which makes the binding class
 * of the layout.
 */
public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View[] roots = new View[content.getChildCount()];
        for (int i = 0; i < roots.length; i++) {
            roots[i] = content.getChildAt(i);
        }
        String name = activity.getResources().getResourceEntryName(layoutId);
        return (T) DataBinderMapperImpl.getDataBinder(name, roots);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        String name = inflater.getContext().getResources().getResourceEntryName(layoutId);
        return (T) DataBinderMapperImpl.getDataBinder(name, new View[]{view});
    }

    /** Binds an inflated layout whose root tag is "layout/<name>_0"; an already bound view keeps its binding. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        if (binding != null) {
            return (T) binding;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            return null;
        }
        String name = ((String) tag).substring(7, ((String) tag).lastIndexOf('_'));
        return (T) DataBinderMapperImpl.getDataBinder(name, new View[]{root});
    }
}
