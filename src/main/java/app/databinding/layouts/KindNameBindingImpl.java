package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;

import d.h.e_2;

public class KindNameBindingImpl extends KindNameBinding  {

    /**
     * Slot 0 is the root and slot 1 the kind name.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.kind_name, 1);
    }
    // views
    @NonNull
    public final RelativeLayout rootLayout;

    public KindNameBindingImpl(e_2 bindingComponent, View root) {
        // 2 slots: the root plus one mapped id.
        this(bindingComponent, root, ViewDataBinding.a(bindingComponent, root, 2, viewIdMap));
    }
    private KindNameBindingImpl(e_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            );
        // The root is stored here because the base class has no field for it.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding,this);
        d();
    }

    @Override
    public void a() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public boolean c() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    /**
     * Marks flag 0x1 over the all-ones initial value, then calls e().
     */
    @Override
    public void d() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        e();
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
