/*
 * Concrete binding for the channel list screen: it finds the root and twelve child views by id,
 * casts each array slot to its view type and hands them to ChannelListBinding. It then registers
 * itself on the root and marks a rebind as pending. No variables or observed fields exist, so
 * executeBindings() only clears dirtyFlags.
 */
package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;
import com.views.MListView;

public class ChannelListBindingImpl extends ChannelListBinding  {

    /**
     * The twelve ids take slots 1 to 12; slot 0 is the root, which the constructor casts to
     * LinearLayout.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.left_arrow, 1);
        viewIdMap.put(R.id.imgLine1, 2);
        viewIdMap.put(R.id.kind_layout, 3);
        viewIdMap.put(R.id.kind_list, 4);
        viewIdMap.put(R.id.emptyType, 5);
        viewIdMap.put(R.id.imgLine2, 6);
        viewIdMap.put(R.id.channelLayout, 7);
        viewIdMap.put(R.id.editLiveFav, 8);
        viewIdMap.put(R.id.chal_list, 9);
        viewIdMap.put(R.id.emptyChannel, 10);
        viewIdMap.put(R.id.imgLine3, 11);
        viewIdMap.put(R.id.right_arrow, 12);
    }

    public ChannelListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Thirteen slots cover the root and the twelve ids; a view whose id is absent from the
        // layout leaves its slot null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, viewIdMap));
    }
    private ChannelListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base constructor's parameter order, not the slot order: chal_list at
        // slot 9 comes first and the root at slot 0 is twelfth.
        super(bindingComponent, root, 0
            , (MListView) bindings[9]
            , (LinearLayout) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
            , (ImageView) bindings[2]
            , (ImageView) bindings[6]
            , (ImageView) bindings[11]
            , (LinearLayout) bindings[3]
            , (MListView) bindings[4]
            , (RelativeLayout) bindings[1]
            , (LinearLayout) bindings[0]
            , (RelativeLayout) bindings[12]
            );
        // Drops the root view's tag before the binding is attached under the separate dataBinding
        // key on the next line.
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
     * Marks flag 0x1 over the all-ones initial value, then calls requestRebind().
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
