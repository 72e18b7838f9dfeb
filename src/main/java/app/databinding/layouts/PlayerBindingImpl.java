/*
 * Concrete binding for a player layout that can have several root views: it maps views across all
 * roots, wraps the login ViewStub in a ViewStubProxy and tags every root with itself. A rebind
 * clears the single dirty flag and then, if the stub has been inflated and bound, runs that child
 * binding's pending bindings as well.
 */
package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.android.flashTV51.R;
import com.models.vod.views.medias.IjkVideoView;

public class PlayerBindingImpl extends PlayerBinding  {

    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Only the login stub is found by id, at slot 2; slots 0 and 1 hold the video view and
        // status text, whose tags the constructor clears.
        viewIdMap.put(R.id.login_ui_v, 2);
    }

    public PlayerBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 3, null, viewIdMap));
    }
    private PlayerBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] serves as the base binding's root, so the array must hold at least one view.
        super(bindingComponent, roots[0], 0
            , (TextView) bindings[1]
            , new ViewStubProxy((ViewStub) bindings[2])
            , (IjkVideoView) bindings[0]
            );
        this.statusText.setTag(null);
        // Lets the proxy link the binding made for the inflated login layout to this parent
        // binding.
        this.loginStub.setContainingBinding(this);
        this.videoView.setTag(null);
        for(View root : roots) {
            root.setTag(androidx.databinding.library.R.id.dataBinding,this);
        }
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        ViewDataBinding binding;
        synchronized(this) {
            dirtyFlags = 0;
        }
        // getBinding() is null until the stub inflates and a binding exists for it, so the child
        // is flushed only then.
        binding = this.loginStub.getBinding();
        if (binding != null) {
            binding.executePendingBindings();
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
