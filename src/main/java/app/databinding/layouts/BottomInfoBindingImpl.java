/*
 * Concrete binding for the bottom info layout: it finds the layout's views by id, hands them to
 * BottomInfoBinding, registers itself on the root view and tracks a single pending-rebind flag.
 * The layout declares no variables or observed fields, so a rebind only clears dirtyFlags. After
 * construction dirtyFlags is 0x1, so hasPendingBindings() is true until executeBindings() runs.
 */
package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;
import com.views.MarqueeText;

public class BottomInfoBindingImpl extends BottomInfoBinding  {

    /**
     * Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so the
     * seven ids fill slots 1 to 7.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.bottom_chal_id_v, 1);
        viewIdMap.put(R.id.bottom_chal_name_v, 2);
        viewIdMap.put(R.id.bottom_preview_now_head_v, 3);
        viewIdMap.put(R.id.bottom_preview_now_body_v, 4);
        viewIdMap.put(R.id.bottom_preview_next_head_v, 5);
        viewIdMap.put(R.id.bottom_preview_next_body_v, 6);
        viewIdMap.put(R.id.bottom_speed_v, 7);
    }

    public BottomInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns an array of 8 slots, one more than the largest slot in viewIdMap,
        // filled by walking the view tree from root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, viewIdMap));
    }
    private BottomInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (MarqueeText) bindings[2]
            , (FrameLayout) bindings[0]
            , (MarqueeText) bindings[6]
            , (TextView) bindings[5]
            , (MarqueeText) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            );
        this.rootLayout.setTag(null);
        // Stores this binding on the root under the dataBinding key, where DataBindingUtil looks
        // it up again for that view.
        root.setTag(androidx.databinding.library.R.id.dataBinding,this);
        invalidateAll();
    }

    /**
     * Clears every flag, after which hasPendingBindings() reports false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
