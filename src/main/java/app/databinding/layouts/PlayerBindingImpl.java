package app.databinding.layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;
import com.models.vod.views.medias.IjkVideoView;

import d.h.e_2;
import d.h.i_2;

public class PlayerBindingImpl extends PlayerBinding  {

    /**
     * Only the login stub is mapped, at slot 2; the casts expect the video view at 0 and the
     * status text at 1.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.login_ui_v, 2);
    }

    /**
     * Several roots are passed in, so bindings are collected from each root into one shared array.
     */
    public PlayerBindingImpl(e_2 bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots));
    }
    private PlayerBindingImpl(e_2 bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (TextView) bindings[1]
            , new i_2((ViewStub) bindings[2])
            , (IjkVideoView) bindings[0]
            );
        this.statusText.setTag(null);
        this.loginStub.e = this;
        this.videoView.setTag(null);
        // Each root carries the binding, so it can be looked up from any of them.
        for(View root : roots) {
            root.setTag(androidx.databinding.library.R.id.dataBinding,this);
        }
        d();
    }
    private static Object[] mapBindings(e_2 bindingComponent, View[] roots) {
        // 3 slots must cover every index used by the casts in the constructor.
        final Object[] bindings = new Object[3];
        for(int i=0;i<roots.length;i++) {
            ViewDataBinding.a(bindingComponent, roots[i], bindings, viewIdMap, true);
        }
        return bindings;
    }

    @Override
    public void a() {
        ViewDataBinding binding;
        synchronized(this) {
            dirtyFlags = 0;
        }
        // Clears its own flags first, then forwards to the binding held in loginStub when one is
        // present.
        binding = this.loginStub.b;
        if (binding != null) {
            binding.b();
        }
    }
    @Override
    public boolean c() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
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
