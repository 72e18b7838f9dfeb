/*
 * Typed holder for the channel list screen: it keeps the channel list, category list, category
 * layout and root as final fields, so callers can reach the two MListView lists and their
 * containers without looking views up by id.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.views.MListView;

public abstract class ChannelListBinding extends ViewDataBinding {
    @NonNull
    public final MListView channelList;
    @NonNull
    public final LinearLayout kindLayout;
    @NonNull
    public final MListView kindList;
    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Parameter order is fixed and must match the casts in ChannelListBindingImpl, which pass
     * thirteen views in this sequence.
     */
    public ChannelListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        MListView channelList, LinearLayout channelLayout, TextView editLiveFav,
        TextView emptyChannel, TextView emptyType, ImageView imgLine1, ImageView imgLine2,
        ImageView imgLine3, LinearLayout kindLayout, MListView kindList, RelativeLayout leftArrow,
        LinearLayout rootLayout, RelativeLayout rightArrow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.channelList = channelList;
        this.kindLayout = kindLayout;
        this.kindList = kindList;
        this.rootLayout = rootLayout;
    }
}
