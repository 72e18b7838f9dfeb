package app.ui.search.keyboard;

import com.bumptech.glide.Glide;
import com.android.flashTV51.R;
import com.models.vod.datas.VODMovie;

/**
 * Binds a movie tile: the title and the poster (a full URL, loaded through the app's Glide module).
 */
public class MovieTiles {

    public static void bind(FocusListAdapter.Holder holder, VODMovie movie) {
        holder.titleView.setText(movie.getTitle());
        if (holder.imageView != null) {
            Glide.with(holder.imageView.getContext())
                    .load(movie.getImg())
                    .placeholder(R.drawable.vod_movie_placeholder)
                    .into(holder.imageView);
        }
    }
}
