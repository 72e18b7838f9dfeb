/*
 * Typed holder for the player screen: it keeps the status text, the video view and a ViewStubProxy
 * for the login stub as final fields, so callers can inflate the login layout later through the
 * proxy and reach its binding.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.models.vod.views.medias.IjkVideoView;

public abstract class PlayerBinding extends ViewDataBinding {
    @NonNull
    public final TextView statusText;
    @NonNull
    public final ViewStubProxy loginStub;
    @NonNull
    public final IjkVideoView videoView;

    public PlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView statusText, ViewStubProxy loginStub, IjkVideoView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.statusText = statusText;
        this.loginStub = loginStub;
        this.videoView = videoView;
    }
}
