package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import d.h.e_2;

/**
 * Stand-in for the data-binding runtime's base binding (the runtime is not served). Keeps the
 * obfuscated member names the binding classes call: a() executeBindings, b() executePendingBindings,
 * c() hasPendingBindings, d() invalidateAll, e() requestRebind (runs the bindings at once), and the
 * static a(..) mapBindings, which puts each view whose id is in the map into its slot; a root goes
 * into slot 0, or slot N when its tag ends in "_N".
 */
public abstract class ViewDataBinding {
    public final View root;

    public ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public static Object[] a(e_2 bindingComponent, View root, int numBindings, SparseIntArray viewIdMap) {
        Object[] bindings = new Object[numBindings];
        a(bindingComponent, root, bindings, viewIdMap, true);
        return bindings;
    }

    public static void a(e_2 bindingComponent, View view, Object[] bindings, SparseIntArray viewIdMap, boolean isRoot) {
        int slot = view.getId() == View.NO_ID ? -1 : viewIdMap.get(view.getId(), -1);
        if (slot < 0 && isRoot) {
            slot = 0;
            Object tag = view.getTag();
            if (tag instanceof String) {
                String s = (String) tag;
                int us = s.lastIndexOf('_');
                try {
                    slot = Integer.parseInt(s.substring(us + 1));
                } catch (NumberFormatException e) {
                    slot = 0;
                }
            }
        }
        if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                a(bindingComponent, group.getChildAt(i), bindings, viewIdMap, false);
            }
        }
    }

    public abstract void a();

    public abstract boolean c();

    public abstract void d();

    public void e() {
        b();
    }

    public void b() {
        if (c()) {
            a();
        }
    }

    public View getRoot() {
        return root;
    }

    public static ViewDataBinding getBinding(View view) {
        Object tag = view == null ? null : view.getTag(androidx.databinding.library.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }
}
