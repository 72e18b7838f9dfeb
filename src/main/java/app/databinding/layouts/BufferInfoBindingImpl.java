/*
 * Concrete binding for the buffering layout: it collects the root and four views by id, passes
 * them to BufferInfoBinding in the order its constructor expects, tags the root with itself and
 * marks one rebind as pending. With no variables or observed fields, executeBindings() only resets
 * dirtyFlags to 0, which turns hasPendingBindings() false.
 */
package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;

public class BufferInfoBindingImpl extends BufferInfoBinding  {

    /**
     * Slot 4 holds the speed text and slot 1 the loading image; the private constructor reads them
     * back by these numbers, so changing a value here means changing the matching cast.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.loading_img, 1);
        viewIdMap.put(R.id.buffer_tips, 2);
        viewIdMap.put(R.id.loading_line, 3);
        viewIdMap.put(R.id.buffer_speed, 4);
    }

    public BufferInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root at 0 plus the four mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }
    private BufferInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (ImageView) bindings[1]
            , (View) bindings[3]
            , (RelativeLayout) bindings[0]
            );
        // Clears the root's tag before the binding object is stored on it under the dataBinding
        // key.
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding,this);
        invalidateAll();
    }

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
    /**
     * Sets only flag 0x1, replacing the all-ones initial value, then calls requestRebind().
     */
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
