package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;

import d.h.e_2;

public class KindTextBindingImpl extends KindTextBinding  {

    /**
     * Slot 0 is the root FrameLayout and slot 1 the item text.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.kind_item_text, 1);
    }

    public KindTextBindingImpl(e_2 bindingComponent, View root) {
        // 2 slots: the root plus one mapped id.
        this(bindingComponent, root, ViewDataBinding.a(bindingComponent, root, 2, viewIdMap));
    }
    private KindTextBindingImpl(e_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[0]
            , (TextView) bindings[1]
            );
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
