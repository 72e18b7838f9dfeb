/*
 * Concrete binding for a channel row: it maps five ids to array slots, casts the found views into
 * the ChannelItemBinding constructor and, unlike its base, holds the root RelativeLayout itself.
 * It then tags the root with this binding and requests one rebind; since the layout has no
 * variables, executeBindings() just clears dirtyFlags, so hasPendingBindings() goes from true
 * after construction to false.
 */
package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;

public class ChannelItemBindingImpl extends ChannelItemBinding  {

    /**
     * Slot numbers here must match the bindings indexes read in the private constructor, e.g.
     * channel_ts maps to 4, which is cast to ImageView.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.imgPlayTag, 1);
        viewIdMap.put(R.id.channelImg, 2);
        viewIdMap.put(R.id.channelName, 3);
        viewIdMap.put(R.id.channel_ts, 4);
        viewIdMap.put(R.id.nowProgram, 5);
    }
    // views
    @NonNull
    public final RelativeLayout rootLayout;

    public ChannelItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdMap));
    }
    private ChannelItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[1]
            , (TextView) bindings[5]
            );
        // rootLayout is assigned after super() returns, because a field of this class can't be set
        // before the base constructor runs.
        this.rootLayout = (RelativeLayout) bindings[0];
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
