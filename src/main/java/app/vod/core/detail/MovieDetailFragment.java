/*
 * Shows the detail page of one VOD title and plays its entries in an embedded IjkVideoView, driven
 * by remote-control keys, touch swipes and the player's callbacks. Work is funnelled through
 * PlayerHandler: tasks kept in VodTaskManager are handed that handler, details arrive as
 * HANDLE_FINISH_VOD_SCAN_DETAILS and a play URL as HANDLE_FINISH_VOD_FILE, and play or retry
 * requests are posted as MSG_CLICK_PLAY. The static listener classes each hold a public host
 * reference and read or write the fragment's public fields directly, so isPrepared, durationMs,
 * curPosition and the focus regions are shared by all of them. A 10 second MSG_CLICK_PLAY_NEXT
 * watchdog retries playback with a data-host switch when preparing or buffering stalls. execExStop
 * saves progress and releases the player, and execExDestroy clears the host references of the
 * handler, several listeners and both adapters.
 */
package app.vod.core.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.views.MarqueeView;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.views.medias.IjkVideoView;
import com.utils.AppMain;

import vod.cache.CacheDatabase;
import app.live.ActManager;
import app.ui.search.keyboard.JujiAdapter;
import app.ui.search.keyboard.JujiScrollTask;
import app.ui.search.keyboard.PageAdapter;
import app.ui.base.LogFragment;
import app.data.vod.VodCache;
import app.widget.GridSpacingDecoration;
import app.vod.core.decoration.ListSpaceDecoration;
import app.listener.ItemEventListener;
import app.vod.browse.VodTaskManager;
import app.event.EventBus;
import app.lang.LanguageUtils;
import com.models.vod.views.medias.PlayerConfig;

import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Vod影片详情页
 */
public class MovieDetailFragment extends LogFragment {
    public static final String TAG = MovieDetailFragment.class.getSimpleName();

    /**
     * Stores the movie in the arguments under the load_datas string resource as key; onCreate
     * reads it back with the same key, so the two must stay in step. The Context is needed only to
     * resolve that key.
     */
    public static MovieDetailFragment newInstance(Context context, VODMovie movie) {
        MovieDetailFragment fragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(context.getString(R.string.load_datas), movie);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reacts when ActManager calls onToken: rebuilds the inner request headers and pushes them
     * into the video view so later requests carry them. When the fragment came back from a stop
     * and details are already loaded, it also replays the current entry, so playback restarts only
     * once fresh headers exist.
     */
    public static class ActTokenListener extends OnSimpleActListener {
        public MovieDetailFragment host;

        public ActTokenListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void onToken() {
            if (host == null || host.actManager == null)
                return;
            Map<String, String> headers = host.actManager.buildInnerHeaders(host.getContext(), false);
            // With no headers nothing is applied, and a pending resume stays armed for the next
            // onToken call.
            if (headers == null)
                return;
            IjkVideoView videoView = host.videoView;
            if (videoView != null) {
                videoView.setHeaders(headers);
            }

            // resumeAfterStart is cleared before posting, so a second onToken call cannot queue
            // another replay.
            if (host.resumeAfterStart && host.movieDetail != null) {
                host.resumeAfterStart = false;
                Utils.sendMsg(host.handler, MSG_CLICK_PLAY);
            }
        }
    }

    /**
     * Seek-bar percentage, 0 to 100, at which the current swipe started; onDown sets it and
     * onScroll adds the swipe offset to it.
     */
    public int seekStartPos;

    /**
     * Turns touches on the video view into play/pause taps and horizontal seek swipes. lastPos
     * keeps the last swipe percentage, which is reused as the next start point when the stream has
     * no duration. Each onDown resets gestureMode to none, so every new swipe must qualify as
     * horizontal again before it seeks.
     */
    public static class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        public int lastPos;
        public MovieDetailFragment host;

        public GestureHandler(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Until the player is prepared durationMs holds no valid length, so touches are
            // ignored here.
            if (host == null || !host.isPrepared)
                return false;
            // Stops the periodic seek-bar refresh and any pending deferred seek, so the swipe
            // starts from a stable value.
            Utils.removeMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS);
            Utils.removeMsg(host.handler, MSG_DISPLAY_POS);
            MLog.d(TAG, "onDown " + host.seekStartPos + " old");
            // Long arithmetic keeps position times 100 from overflowing int past about 21.4
            // million ms; e.g. 900,000 ms of 3,600,000 ms gives 90,000,000 / 3,600,000 = 25
            // percent.
            if (host.useLivePosition)
                host.seekStartPos = (int) ((((long) host.videoView.getCurrentPosition()) * 100) / ((long) host.durationMs));
            else
                host.seekStartPos = lastPos;
            MLog.d(TAG, "onDown " + host.seekStartPos + " new");

            host.gestureMode = GESTURE_MODE_NONE;
            // The refresh resumes after one second and the controls hide after five, unless a
            // later scroll removes these messages first.
            Utils.sendMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS, 1_000L);

            Utils.sendMsg(host.handler, MSG_HIDE_VIDEO_CTRL, 5_000L);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * Toggles play and pause; the stop icon stays on screen while paused and is hidden again
         * on resume. Returns true even when the player is not prepared and nothing changes.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (host == null)
                return true;
            if (host.isPrepared) {
                if (host.videoView.isPlaying()) {
                    host.videoView.pause();
                    setPlayIcon(host, true, R.drawable.ic_liv_stop);
                } else {
                    host.videoView.start();
                    setPlayIcon(host, false, 0);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e22, float distanceX, float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));
            if (host == null || !host.isPrepared)
                return true;
            if (host.gestureMode == GESTURE_MODE_NONE) {
                // a mainly horizontal swipe switches into seek mode
                float axisVal = Math.abs(distanceX) - Math.abs(distanceY);
                // distanceX and distanceY are deltas since the previous scroll event, so the check
                // is made per step: distanceX -12 and distanceY 3 give 12 - 3 = 9, above the
                // threshold of 1, and seek mode starts.
                if (axisVal > host.scrollThreshold) {
                    host.gestureMode = GESTURE_MODE_ADJUST_POS;
                    Utils.removeMsg(host.handler, MSG_HIDE_VIDEO_CTRL);
                    Utils.removeMsg(host.handler, MSG_DISPLAY_POS);

                    // If the control bar is hidden it is shown and synced with the player first,
                    // and its progress refresh is restarted for the time before the finger moves
                    // further.
                    if (!host.videoCtrlRoot.isShown()) {
                        host.videoCtrlRoot.setVisibility(View.VISIBLE);
                        updateSeekBar(host);

                        Utils.sendMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS, 1_000L);
                    }

                    Utils.sendMsg(host.handler, MSG_HIDE_VIDEO_CTRL, 5_000L);
                }
            } else if (host.gestureMode == GESTURE_MODE_ADJUST_POS) {
                // In seek mode the offset is measured from the gesture's first touch, not per
                // step, so the target follows the finger. With swipeWidth 1920, a 480 px drag from
                // seekStartPos 40 gives 25 + 40 = 65 percent, then clamped to 0..100.
                float distance = e22.getX() - e1.getX();
                Utils.removeMsg(host.handler, MSG_HIDE_VIDEO_CTRL);
                Utils.removeMsg(host.handler, MSG_DISPLAY_POS);
                Utils.removeMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS);
                lastPos = (int) ((distance / (float) host.swipeWidth) * 100 + (float) host.seekStartPos);
                if (lastPos > 100L)
                    lastPos = 100;
                else if (lastPos < 0)
                    lastPos = 0;
                // Percentage to ms through long: 65 of 3,600,000 ms is 2,340,000 ms. The seek
                // itself is deferred: MSG_DISPLAY_POS fires 500 ms after the last scroll event,
                // because each event removes the pending one before posting.
                host.curPosition = (int) (lastPos * ((long) host.durationMs) / 100);
                seekDisplay(host, host.curPosition);
                Utils.sendMsgArg12(host.handler, host.curPosition, lastPos, MSG_DISPLAY_POS, 500);
                // The arrow icon shows the direction of the whole drag, right for a positive
                // offset, left otherwise.
                setPlayIcon(host, true, distance > 0 ? R.drawable.ic_liv_right : R.drawable.ic_liv_left);
                Utils.sendMsg(host.handler, MSG_HIDE_VIDEO_CTRL, 5_000L);
            }

            return true;
        }
    }

    /**
     * Feeds every touch on the video view to the gesture detector and always returns true, so the
     * view consumes all touches whatever the detector reports. It is built in onCreate, where
     * getActivity already returns the activity.
     */
    public static class TouchListener implements View.OnTouchListener {

        public GestureDetectorCompat gestureDetector;
        public MovieDetailFragment host;

        public TouchListener(MovieDetailFragment host) {
            this.host = host;
            gestureDetector = new GestureDetectorCompat(host.getActivity(), new GestureHandler(host));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = gestureDetector.onTouchEvent(event);
            MLog.d(TAG, "onTouch " + consume);
            return true;
        }
    }

    /**
     * Marks the player prepared, cancels the retry watchdog, hides loading and records the length.
     * durationSec is truncated to whole seconds and is the seek-bar scale; the total in ms is also
     * stored on movieUrl.
     */
    public static class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public MovieDetailFragment host;

        public PreparedListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (host == null)
                return;
            Utils.removeMsg(host.handler, MSG_CLICK_PLAY_NEXT);
            host.isPrepared = true;
            setLoading(host, false);
            host.durationMs = host.videoView.getDuration();
            // Swipes start from the playing position, or from the last swipe when there is no duration.
            host.useLivePosition = host.durationMs > 0;
            host.durationSec = host.videoView.getDuration() / 1_000;
            host.totalTimeView.setText(LanguageUtils.formatTime(host.durationSec));

            host.movieUrl.setPlayTotalProgress(host.durationMs);
        }
    }

    /**
     * On a player error the fragment is marked unprepared and a retry is posted at once;
     * MSG_CLICK_PLAY_NEXT sets needsHostSwitch, so the next URL is built against another data
     * host.
     */
    public static class ErrorListener implements IMediaPlayer.OnErrorListener {
        public MovieDetailFragment host;

        public ErrorListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (host == null)
                return false;
            host.isPrepared = false;
            Utils.sendMsg(host.handler, MSG_CLICK_PLAY_NEXT);
            return false;
        }
    }

    /**
     * At the end of an entry the seek bar is pinned to the full duration. If the finished entry
     * was the last (total 12, playPos 11) the play tips view is shown; otherwise, with more than
     * one entry, playPos moves on and MSG_CLICK_PLAY loads the next. A single-entry title with
     * playPos 0 takes the first branch.
     */
    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public MovieDetailFragment host;

        public CompletionListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (host == null)
                return;
            host.isPrepared = false;
            Utils.removeMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS);
            Utils.removeMsg(host.handler, MSG_DISPLAY_POS);
            seekDisplay(host, host.durationMs);
            int total = host.movieDetail.getPlayUrlNum();
            if (total == host.movie.getPlayPos() + 1) {
                host.playTipsView.setVisibility(View.VISIBLE);
            } else if (total > 1) {
                host.movie.setPlayPos(host.movie.getPlayPos() + 1);
                Utils.sendMsg(host.handler, MSG_CLICK_PLAY);
            }
        }
    }

    /**
     * Buffering start shows loading and arms the 10 second retry watchdog; buffering end cancels
     * it and hides the loading and tips views. Other info codes change nothing.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public MovieDetailFragment host;

        public InfoListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (host == null)
                return false;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    setLoading(host, true);
                    Utils.sendMsg(host.handler, MSG_CLICK_PLAY_NEXT, 10_000L);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Utils.removeMsg(host.handler, MSG_CLICK_PLAY_NEXT);
                    setLoading(host, false);
                    if (host.playTipsView.isShown())
                        host.playTipsView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Handles the horizontal page tab row above the grid. Click and selection both load the page
     * into jujiAdapter, and DPAD keys move focus to the grid below or back up to the operation
     * buttons.
     */
    public static class PageListener implements ItemEventListener {
        public MovieDetailFragment host;

        public PageListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void onItemClick(View view, int position) {
            loadPage(position);
        }

        @Override
        public void onItemSelected(View view, int position) {
            loadPage(position);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        /**
         * Rebinds jujiAdapter to one page of JUJI_PAGE_SIZE entries and skips the work when the
         * page is already selected. With 95 entries, page 2 spans 80 to 95, 15 items; playPos 85
         * falls inside, so selectedIndex is 85 % 40 = 5 and playIndex 85. When the playing entry
         * is on another page, playIndex becomes -1 and selection starts at the first cell.
         */
        public final void loadPage(int page) {
            if (host == null)
                return;
            if (page != host.pageAdapter.selectedIndex) {
                host.pageAdapter.highlightPage(page);
                int playPos = host.movie.getPlayPos();
                int fromPos = page * JUJI_PAGE_SIZE;
                int toPos = fromPos + JUJI_PAGE_SIZE;
                int total = host.movieDetail.getPlayUrlNum();
                if (toPos > total)
                    toPos = total;
                if (fromPos <= playPos && playPos < toPos)
                    ;
                else
                    playPos = -1;
                JujiAdapter adapter = host.jujiAdapter;
                MLog.d("r", String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b",
                    fromPos, toPos, playPos, false));
                // The old holders belong to the previous page, so they are dropped before the data
                // change; the JujiScrollTask is posted so it runs after the rebind.
                adapter.currentHolder = null;
                adapter.focusedHolder = null;
                adapter.startIndex = fromPos;
                adapter.endIndex = toPos;
                adapter.itemCount = toPos - fromPos;
                adapter.selectedIndex = playPos == -1 ? 0 : playPos % JUJI_PAGE_SIZE;
                adapter.playIndex = playPos;
                adapter.notifyDataSetChanged();
                adapter.host.post(new JujiScrollTask(adapter, false, playPos));
            }
        }

        /**
         * Moving focus between regions follows one pattern: clear focus from the region being left
         * and block its descendants, make the target focusable, then in a posted runnable allow
         * its descendants and focus the wanted child. Posting lets the focusability change settle
         * first. DOWN goes to the grid's selected cell; UP returns to the last focused operation
         * button, or jujiButton if none was recorded.
         */
        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if (host == null)
                return;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    LanguageUtils.setViewFocus(host.upperListRoot, false, false);
                    LanguageUtils.setViewFocus(host.upList, false, false);
                    host.upperListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    LanguageUtils.setViewFocus(host.lowerListRoot, true, false);
                    LanguageUtils.setViewFocus(host.downList, true, true);
                    host.downList.post(() -> {
                        host.lowerListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        host.jujiAdapter.focusItem(host.jujiAdapter.selectedIndex);
                    });
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    LanguageUtils.setViewFocus(host.upperListRoot, false, false);
                    LanguageUtils.setViewFocus(host.upList, false, false);
                    host.upperListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    LanguageUtils.setViewFocus(host.opRoot, true, false);
                    host.opRoot.post(() -> {
                        if (host.lastFocusView == null)
                            host.lastFocusView = host.jujiButton;
                        host.opRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        LanguageUtils.setViewFocus(host.lastFocusView, true, true);
                    });

                    break;
            }
        }

        @Override
        public void release() {
            host = null;
        }
    }

    /**
     * Handles the grid of entries for the current page. Positions are relative to the page, so
     * startIndex is added to get the entry index.
     */
    public static class JujiListener implements ItemEventListener {
        public MovieDetailFragment host;

        public JujiListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (host == null)
                return;
            // Clicking the entry already playing only goes full screen. Any other entry restarts
            // playback: startIndex 40 and position 3 is entry 43, which lies on page 43 / 40 = 1.
            int pos = host.jujiAdapter.startIndex + position;
            if (pos == host.movie.getPlayPos() && host.isPrepared) {
                setFullScreen(host, true);
                return;
            }
            int currentPage = (pos) / JUJI_PAGE_SIZE;
            host.movie.setPlayPos(pos);
            // The old page tab's title is reset to white before the current page moves to the
            // clicked entry's page.
            if (host.pageAdapter.currentPage != currentPage) {
                if (host.pageAdapter.currentHolder != null)
                    host.pageAdapter.currentHolder.titleView.setTextColor(Color.WHITE);
                host.pageAdapter.setCurrentPage(currentPage);
            }
            host.jujiAdapter.resetSelection();
            host.jujiAdapter.selectItem(pos);

            Utils.sendMsg(host.handler, MSG_CLICK_PLAY);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        /**
         * Records the focused cell, so a later DOWN from the page row focuses the same cell again.
         */
        @Override
        public void onItemSelected(View view, int position) {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if (host == null)
                return;
            host.jujiAdapter.selectedIndex = position;
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {

            if (host == null)
                return;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the first row, positions below spanCount (10 columns), leaves the grid
                    // upward; other rows let the grid move focus as usual.
                    if (position < host.spanCount) {
                        LanguageUtils.setViewFocus(host.lowerListRoot, false, false);
                        LanguageUtils.setViewFocus(host.downList, false, false);
                        host.lowerListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        LanguageUtils.setViewFocus(host.upperListRoot, true, false);
                        LanguageUtils.setViewFocus(host.upList, true, true);
                        host.opRoot.post(() -> {
                            host.upperListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            host.pageAdapter.scrollToPage(host.pageAdapter.selectedIndex);
                        });
                    }
                    break;
            }
        }

        @Override
        public void release() {
            host = null;
        }

    }

    /**
     * Handles keys on the operation buttons and the video view, acting on every event except
     * ACTION_UP, so held keys repeat their action. It returns false except in the two BACK cases,
     * leaving default focus movement and key handling in place.
     */
    public static class KeyListener implements View.OnKeyListener {
        public MovieDetailFragment host;

        public KeyListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP && host != null) {
                int id = view.getId();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Center or Enter on the video view toggles play and pause with the same
                        // icons as a tap.
                        if (id == R.id.video_view) {
                            if (host.isPrepared) {
                                if (host.videoView.isPlaying()) {
                                    host.videoView.pause();
                                    setPlayIcon(host, true, R.drawable.ic_liv_stop);
                                } else {
                                    host.videoView.start();
                                    setPlayIcon(host, false, 0);
                                }
                            }
                        }
                        break;
                    // Back first hides the control bar, then leaves full screen (contentRoot
                    // hidden); only when neither applies does Back pass on to default handling.
                    case KeyEvent.KEYCODE_BACK:
                        if (id == R.id.video_view) {
                            if (host.videoCtrlRoot.isShown()) {
                                Utils.sendMsg(host.handler, MSG_HIDE_VIDEO_CTRL);
                                return true;
                            }
                            if (!host.contentRoot.isShown()) {
                                setFullScreen(host, false);
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // From the listed operation buttons, DOWN enters the page tab row if it
                        // has items. An unset selection of -1 falls back to the playing entry's
                        // page, e.g. playPos 85 gives page 2.
                        if (id == R.id.details_op_fulls || id == R.id.details_op_juji ||
                            id == R.id.details_op_fav || id == R.id.details_op_4_3 ||
                            id == R.id.details_op_16_9) {
                            if (host.pageAdapter.getItemCount() > 0) {
                                LanguageUtils.setViewFocus(host.opRoot, false, false);
                                host.opRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                                LanguageUtils.setViewFocus(host.upperListRoot, true, false);
                                LanguageUtils.setViewFocus(host.upList, true, true);

                                int selected = host.pageAdapter.selectedIndex;
                                int playPos = host.movie.getPlayPos();
                                if (selected == -1)
                                    selected = playPos / JUJI_PAGE_SIZE;

                                host.pageAdapter.highlightPage(selected);

                                host.upList.post(() -> {
                                    host.upperListRoot.setDescendantFocusability(
                                        ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    host.pageAdapter.scrollToPage(host.pageAdapter.selectedIndex);
                                });

                            }
                        } else {
                            host.contentRoot.isShown();
                        }
                        break;
                    // The first LEFT shows the controls and captures the current position; later
                    // presses while they are shown step back seekStepMs and clamp at 0. The seek
                    // runs 500 ms after the last press, so three quick presses from 120,000 ms
                    // seek once, to 30,000 ms.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (id == R.id.video_view) {
                            Utils.removeMsg(host.handler, MSG_HIDE_VIDEO_CTRL);
                            if (host.videoCtrlRoot.isShown()) {
                                Utils.removeMsg(host.handler, MSG_DISPLAY_POS);
                                Utils.removeMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS);

                                host.curPosition -= host.seekStepMs;
                                if (host.curPosition < 0)
                                    host.curPosition = 0;
                                seekDisplay(host, host.curPosition);

                                Utils.sendMsg(host.handler, MSG_DISPLAY_POS, 500);

                                setPlayIcon(host, true, R.drawable.ic_liv_left);
                            } else {
                                host.videoCtrlRoot.setVisibility(View.VISIBLE);
                                updateSeekBar(host);
                                host.curPosition = host.videoView.getCurrentPosition();

                                Utils.sendMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS, 1_000L);
                            }

                            // Each press pushes the auto-hide back to five seconds from now.
                            Utils.sendMsg(host.handler, MSG_HIDE_VIDEO_CTRL, 5_000L);
                        }
                        break;
                    // Mirror of LEFT: steps forward and clamps at durationMs; MSG_DISPLAY_POS then
                    // moves a target at the very end back by 30 s.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (id == R.id.video_view) {
                            Utils.removeMsg(host.handler, MSG_HIDE_VIDEO_CTRL);
                            if (host.videoCtrlRoot.isShown()) {
                                Utils.removeMsg(host.handler, MSG_DISPLAY_POS);
                                Utils.removeMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS);

                                host.curPosition += host.seekStepMs;
                                if (host.curPosition > host.durationMs)
                                    host.curPosition = host.durationMs;
                                seekDisplay(host, host.curPosition);

                                Utils.sendMsg(host.handler, MSG_DISPLAY_POS, 500);

                                setPlayIcon(host, true, R.drawable.ic_liv_right);
                            } else {
                                host.videoCtrlRoot.setVisibility(View.VISIBLE);
                                updateSeekBar(host);
                                host.curPosition = host.videoView.getCurrentPosition();

                                Utils.sendMsg(host.handler, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS, 1_000L);
                            }

                            Utils.sendMsg(host.handler, MSG_HIDE_VIDEO_CTRL, 5_000L);
                        }
                        break;
                }
            }
            return false;
        }

    }

    /**
     * Records every focus gain in lastFocusView, which restorePlayState and the page row's UP key
     * use to return focus. Focusing Play swaps the lower area to the overview and focusing
     * jujiButton swaps it to the list, so the panels follow focus without a click.
     */
    public static class FocusListener implements View.OnFocusChangeListener {
        public MovieDetailFragment host;

        public FocusListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (host == null)
                return;
            int id = view.getId();
            if (hasFocus) {
                host.lastFocusView = view;
                switch (id) {
                    case R.id.details_op_play:
                        if (host.listRootLayout.isShown()) {
                            host.listRootLayout.setVisibility(View.GONE);
                        }
                        if (!host.overviewLayout.isShown()) {
                            host.overviewLayout.setVisibility(View.VISIBLE);
                            // Focus is requested again after the layout change, keeping it on Play
                            // once the overview is visible.
                            host.playButton.post(() -> LanguageUtils.setViewFocus(host.playButton, true, true));
                        }
                        break;
                    case R.id.details_op_juji:
                        if (host.overviewLayout.isShown()) {
                            host.overviewLayout.setVisibility(View.GONE);
                        }
                        if (!host.listRootLayout.isShown()) {
                            // The playing entry's page is chosen before the list shows: playPos 85
                            // gives page 2. With no entry playing (-1) the current page is set to
                            // -1 and page 0 is loaded; going through pageItemListener runs
                            // loadPage.
                            int playPos = host.movie.getPlayPos();
                            if (playPos == -1)
                                playPos = -1;
                            else {
                                playPos = playPos / JUJI_PAGE_SIZE;
                            }

                            host.pageAdapter.setCurrentPage(playPos);
                            host.pageAdapter.highlightPage(-1);
                            host.listRootLayout.setVisibility(View.VISIBLE);
                            host.pageAdapter.setTitles(host.movieDetail.getPageTitles());
                            if (host.pageItemListener != null)
                                host.pageItemListener.onItemSelected(null, playPos > 0 ? playPos : 0);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Dispatches clicks on the operation buttons. Play and full screen enlarge the video only once
     * prepared; an unprepared Play requests playback instead.
     */
    public static class ClickListener implements View.OnClickListener {
        public MovieDetailFragment host;

        public ClickListener(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host == null)
                return;
            int id = v.getId();
            switch (id) {
                case R.id.details_op_play:
                    if (host.isPrepared)
                        setFullScreen(host, true);
                    else
                        Utils.sendMsg(host.handler, MSG_CLICK_PLAY);
                    break;
                // Same steps as focusing jujiButton, so a click without a prior focus change also
                // shows the list.
                case R.id.details_op_juji:
                    if (host.overviewLayout.isShown()) {
                        host.overviewLayout.setVisibility(View.GONE);
                    }
                    if (!host.listRootLayout.isShown()) {
                        int playPos = host.movie.getPlayPos();
                        if (playPos == -1)
                            playPos = -1;
                        else {
                            playPos = playPos / JUJI_PAGE_SIZE;
                        }
                        host.pageAdapter.setCurrentPage(playPos);
                        host.pageAdapter.highlightPage(-1);
                        host.listRootLayout.setVisibility(View.VISIBLE);
                        host.pageAdapter.setTitles(host.movieDetail.getPageTitles());
                        if (host.pageItemListener != null)
                            host.pageItemListener.onItemSelected(null, playPos > 0 ? playPos : 0);
                    }
                    break;
                case R.id.details_op_fulls:
                    if (host.isPrepared) {
                        setFullScreen(host, true);
                    }
                    break;
                // Aspect-ratio buttons pass the codes setResolution keeps, and the choice is
                // applied to the view and saved at once.
                case R.id.details_op_4_3:
                    host.setResolution(5);
                    break;
                case R.id.details_op_16_9:
                    host.setResolution(4);
                    break;
                // Toggles the saved decoder index between SF_DECODE (0) and HW_DECODE (1); a
                // stored value that is neither is left unchanged here and then reset to SF_DECODE
                // by setDecode. The new choice takes effect only once the player is rebuilt below.
                case R.id.decode_btn:
                    AppAdapter instance = AppAdapter.getInstance();
                    int decIndex = instance.getInt(KEY_CUR_DEC_INDEX);
                    if (decIndex == SF_DECODE) {
                        showToast(String.format(AppMain.res().getString(R.string.change_dec),
                            host.getString(R.string.sf_dec)));
                        decIndex = HW_DECODE;
                    } else if (decIndex == HW_DECODE) {
                        showToast(String.format(AppMain.res().getString(R.string.change_dec),
                            host.getString(R.string.hw_dec)));
                        decIndex = SF_DECODE;
                    }
                    host.decodeButton.setText(decIndex == SF_DECODE ?
                        AppMain.res().getString(R.string.sf_dec) :
                        AppMain.res().getString(R.string.hw_dec));
                    instance.saveInt(KEY_CUR_DEC_INDEX, decIndex);
                    host.setDecode();

                    // Order matters: the position is saved while the old player still holds it,
                    // then the player is torn down and MSG_CLICK_PLAY rebuilds playback with the
                    // new decoder settings.
                    host.savePlayProgress();

                    if (host.videoView != null) {
                        host.videoView.stopPlayback();
                        host.videoView.releasePlayer();
                    }
                    // Nothing more to save: the released player reads 0.
                    host.movieUrl = null;

                    Utils.sendMsg(host.handler, MSG_CLICK_PLAY);
                    break;
                // Only flips the local isFav and button text; execExDestroy sends the change when
                // it differs from the movie's stored value, so toggling twice sends nothing.
                case R.id.details_op_fav:
                    if (host.movieDetail != null) {
                        host.isFav = !host.isFav;
                        host.favButton.setText(host.getString(host.isFav ? R.string.vod_unfav : R.string.vod_fav));
                    }
                    break;
            }
        }

    }

    /**
     * Decoder index values saved under KEY_CUR_DEC_INDEX through AppAdapter.
     */
    private static final int SF_DECODE = 0;
    private static final int HW_DECODE = 1;
    private static final String KEY_CUR_DEC_INDEX = "dec_index";
    // number of episodes shown on one page of the episode list
    private static final int JUJI_PAGE_SIZE = 40;

    /**
     * movie comes from the arguments; movieDetail is set when details load and stays null until
     * then; movieUrl is the loaded entry and is null before the first URL arrives and after a stop
     * or decoder switch.
     */
    public VODMovie movie;
    public VODMovieDetail movieDetail;
    public VODMovieUrl movieUrl;

    public RecyclerView upList;
    public RecyclerView downList;
    public Button playButton;
    public Button decodeButton;
    public Button favButton;
    public Button fullScreenButton;
    public Button jujiButton;
    public Button ratio43Button;
    public Button ratio169Button;
    public LinearLayout opRoot;
    public TextView titleView;
    public TextView playTipsView;
    public FrameLayout videoCtrlRoot;
    public UiSeeKBar seekBar;

    public TextView totalTimeView;
    public TextView speedView;
    public TextView loadSpeedView;
    public ImageView opImage;

    public FrameLayout scrollRoot;
    public MarqueeView marqueeView;
    public FrameLayout contentRoot;
    public FrameLayout lowerListRoot;
    public FrameLayout upperListRoot;
    public ImageView smallImgView;
    public TextView mainTitleView;
    public TextView directorView;

    public TextView actorView;

    public TextView overviewView;
    public TouchListener touchListener;

    public IjkVideoView videoView;

    public PageAdapter pageAdapter;
    public JujiAdapter jujiAdapter;
    public ItemEventListener pageItemListener;
    public ItemEventListener jujiItemListener;

    public PlayerHandler handler;
    /**
     * Message codes for PlayerHandler; they must stay distinct from each other, including
     * MSG_CLICK_PLAY_NEXT declared further down.
     */
    private static final int MSG_HIDE_MARQUEE = 6;
    private static final int HANDLE_FINISH_VOD_SCAN_DETAILS = 34;
    private static final int HANDLE_FINISH_VOD_FILE = 35;
    private static final int MSG_SET_LOAD_DISPLAYSTATE = 36;
    private static final int MSG_SHOW_LOAD_SPEED = 37;
    private static final int MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS = 38;
    private static final int MSG_DISPLAY_POS = 39;
    private static final int MSG_HIDE_VIDEO_CTRL = 40;
    private static final int MSG_CLICK_PLAY = 51;

    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    public LinearLayout overviewLayout;

    public LinearLayout listRootLayout;

    private static final int MSG_CLICK_PLAY_NEXT = 10;

    public ViewGroup rootView;
    /**
     * Set in onPrepared: true when the stream reports a positive duration, so swipes start from
     * the live position rather than lastPos.
     */
    public boolean useLivePosition;
    /**
     * True from onPrepared until an error, completion or stop; gates taps, arrow seeks, swipes and
     * full screen.
     */
    public boolean isPrepared;
    /**
     * Set by the retry path and consumed by the next HANDLE_FINISH_VOD_FILE, which switches the
     * data host once before building the URL.
     */
    public boolean needsHostSwitch;

    public LinearLayout loadRoot;
    public FrameLayout playRoot;

    /**
     * Total length in ms from the player. When it is not positive, swipes use lastPos and
     * savePlayProgress does nothing.
     */
    public int durationMs;

    /**
     * durationMs / 1000, truncated; the seek-bar scale, where 0 leaves the bar untouched.
     */
    public int durationSec;

    /**
     * Pending seek target in ms, moved by swipes and arrow keys and applied by MSG_DISPLAY_POS.
     */
    public int curPosition;

    /**
     * Arrow-key seek step: each press moves the target by 30,000 ms.
     */
    public int seekStepMs = 30000;

    public Activity activity;

    public View lastFocusView;

    /**
     * Screen width in pixels; a drag across the full width moves the target by 100 percent.
     */
    public int swipeWidth;

    private static final int GESTURE_MODE_NONE = 0;
    private static final int GESTURE_MODE_ADJUST_POS = 3;
    public int gestureMode = GESTURE_MODE_NONE;

    /**
     * Pixels by which a scroll step's horizontal distance must exceed its vertical one before
     * seeking starts.
     */
    public int scrollThreshold = 1;

    /**
     * True when onStart follows a stop; ActTokenListener consumes it to replay once.
     */
    public boolean resumeAfterStart;

    /**
     * Column count of the grid, set to 10 in onCreateView.
     */
    public int spanCount;

    /**
     * Favourite state as shown on the page; synced back to the movie only in execExDestroy.
     */
    public boolean isFav;

    public ActManager actManager;

    public ActTokenListener actListener;

    public HostUtil hostUtil;

    /**
     * Builds the handler and every listener once per fragment instance, then the two adapters with
     * their item listeners; views are bound later in onCreateView. The movie is read with the key
     * newInstance used and stays null without arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        handler = new PlayerHandler(this);
        swipeWidth = Utils.getScreenWidth();
        clickListener = new ClickListener(this);
        focusListener = new FocusListener(this);
        keyListener = new KeyListener(this);
        pageItemListener = new PageListener(this);
        jujiItemListener = new JujiListener(this);
        Bundle args = getArguments();
        if (args != null)
            movie = args.getParcelable(getString(R.string.load_datas));
        pageAdapter = new PageAdapter(getContext());
        jujiAdapter = new JujiAdapter(getContext());
        pageAdapter.addRvItemListener(pageItemListener);
        jujiAdapter.addRvItemListener(jujiItemListener);
        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
        touchListener = new TouchListener(this);
        actManager = ActManager.getInstance();
        hostUtil = HostUtil.Ins();
    }

    /**
     * Inflates and wires the page only on the first call; later calls return the cached rootView
     * with its state, so the wiring below runs once per instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView " + rootView);
        if (rootView == null) {
            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.vod_detail_page, container, false);
            titleView = rootView.findViewById(R.id.movie_title_v);

            seekBar = rootView.findViewById(R.id.ui_seekbar);
            totalTimeView = rootView.findViewById(R.id.total_time_v);
            speedView = rootView.findViewById(R.id.speed_v);

            smallImgView = rootView.findViewById(R.id.details_small_img);
            mainTitleView = rootView.findViewById(R.id.details_main_title);
            directorView = rootView.findViewById(R.id.details_dy);
            actorView = rootView.findViewById(R.id.details_yy);
            overviewView = rootView.findViewById(R.id.details_overview_text);

            upList = rootView.findViewById(R.id.details_list_up);
            downList = rootView.findViewById(R.id.details_list_down);

            playButton = rootView.findViewById(R.id.details_op_play);
            favButton = rootView.findViewById(R.id.details_op_fav);
            fullScreenButton = rootView.findViewById(R.id.details_op_fulls);
            jujiButton = rootView.findViewById(R.id.details_op_juji);
            opRoot = rootView.findViewById(R.id.details_op_root);

            playRoot = rootView.findViewById(R.id.detail_page_play_root_v);

            loadRoot = rootView.findViewById(R.id.detail_load_root_v);

            contentRoot = rootView.findViewById(R.id.detail_page_content_root_v);
            videoCtrlRoot = rootView.findViewById(R.id.detail_video_ctrl_root_v);
            loadSpeedView = rootView.findViewById(R.id.detail_load_speed_v);
            playTipsView = rootView.findViewById(R.id.detail_play_tips_v);
            opImage = rootView.findViewById(R.id.detail_op_v);

            scrollRoot = rootView.findViewById(R.id.scroll_root);
            marqueeView = rootView.findViewById(R.id.scroll_tv);
            ratio43Button = rootView.findViewById(R.id.details_op_4_3);
            ratio169Button = rootView.findViewById(R.id.details_op_16_9);
            decodeButton = rootView.findViewById(R.id.decode_btn);

            playButton.setOnClickListener(clickListener);
            jujiButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullScreenButton.setOnClickListener(clickListener);
            ratio43Button.setOnClickListener(clickListener);
            ratio169Button.setOnClickListener(clickListener);
            decodeButton.setOnClickListener(clickListener);

            playButton.setOnKeyListener(keyListener);
            jujiButton.setOnKeyListener(keyListener);
            favButton.setOnKeyListener(keyListener);
            fullScreenButton.setOnKeyListener(keyListener);
            ratio43Button.setOnKeyListener(keyListener);
            ratio169Button.setOnKeyListener(keyListener);
            decodeButton.setOnKeyListener(keyListener);

            playButton.setOnFocusChangeListener(focusListener);
            jujiButton.setOnFocusChangeListener(focusListener);
            favButton.setOnFocusChangeListener(focusListener);
            fullScreenButton.setOnFocusChangeListener(focusListener);
            ratio43Button.setOnFocusChangeListener(focusListener);
            ratio169Button.setOnFocusChangeListener(focusListener);
            decodeButton.setOnFocusChangeListener(focusListener);

            upperListRoot = rootView.findViewById(R.id.details_list_root_up_v);
            lowerListRoot = rootView.findViewById(R.id.details_list_root_down_v);

            overviewLayout = rootView.findViewById(R.id.details_overview);
            listRootLayout = rootView.findViewById(R.id.details_rv_root);

            videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);

            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnKeyListener(keyListener);

            // only 4 (16:9) and 5 (4:3) are accepted here, anything else resets to 4
            AppAdapter instance = AppAdapter.getInstance();
            int defResolution = 4;
            int resolution = instance.getInt(AppMain.res().getString(R.string.app_resolution));
            if (resolution != 4 && resolution != 5) {
                resolution = defResolution;
                instance.saveInt(AppMain.res().getString(R.string.app_resolution), defResolution);
            }
            videoView.setAspectRatio(resolution);

            videoView.setOnTouchListener(touchListener);

            upList.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
            upList.setAdapter(pageAdapter);
            upList.addItemDecoration(new ListSpaceDecoration(getContext()));
            // The grid gets 10 columns, and spanCount keeps that value for the first-row check in
            // JujiListener.
            downList.setLayoutManager(new GridLayoutManager(activity, (spanCount = 10)));
            downList.setAdapter(jujiAdapter);
            downList.addItemDecoration(new GridSpacingDecoration(getContext(), spanCount));

            // Only one detail scan is kept: an earlier task is cleared and its future cancelled
            // before a new DetailScanTask is submitted with this fragment's handler. Without a
            // movie nothing is loaded.
            if (movie != null) {
                VodTaskManager taskManager = VodTaskManager.getInstance();
                if (taskManager.detailTask != null) {
                    taskManager.detailTask.clear();
                    taskManager.detailTask = null;
                }
                if (taskManager.detailFuture != null) {
                    taskManager.detailFuture.cancel(true);
                    taskManager.detailFuture = null;
                }
                taskManager.detailFuture = ActManager.getInstance().submitTask(
                    taskManager.detailTask = new VodTaskManager.DetailScanTask(taskManager, getContext(), movie, handler));
            }

            // The button shows the saved decoder; an index other than SF_DECODE displays as
            // hw_dec.
            int deIndex = AppAdapter.getInstance().getInt(KEY_CUR_DEC_INDEX);
            decodeButton.setText(deIndex == SF_DECODE ?
                AppMain.res().getString(R.string.sf_dec) :
                AppMain.res().getString(R.string.hw_dec));
        }

        return rootView;
    }

    /**
     * Shows a short toast with a custom layout near the top centre, offset by show_toast_yOffset.
     * It uses AppMain.ctx() and AppMain.res() rather than a fragment, so callers need no instance.
     */
    public static void showToast(String msg) {

        LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());
        View layout = inflater.inflate(R.layout.toast_layout,
            null);
        TextView userName = layout.findViewById(R.id.toast_text);
        userName.setText(msg);

        float yDimension = AppMain.res().getDimension(R.dimen.show_toast_yOffset);
        int yOffset = (int) yDimension;
        int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        Toast toast = new Toast(AppMain.ctx());
        toast.setGravity(gravity, 0, yOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        toast.show();

    }

    /**
     * Normalises the saved index, turning anything other than 0 or 1 into SF_DECODE, and writes
     * the same flag into four player preference keys: true for SF_DECODE, false for HW_DECODE.
     * apply() writes asynchronously, and the values matter only to the next player created.
     */
    private void setDecode() {
        AppAdapter instance = AppAdapter.getInstance();
        int decIndex = instance.getInt(KEY_CUR_DEC_INDEX);
        if (decIndex != SF_DECODE && decIndex != HW_DECODE) {
            instance.saveInt(KEY_CUR_DEC_INDEX, SF_DECODE);
            decIndex = SF_DECODE;
        }
        boolean enable = decIndex == SF_DECODE;
        PlayerConfig playerConfig = videoView.playerConfig;
        String key = playerConfig.context.getString(R.string.pref_key_media_codec_handle_resolution_change);
        playerConfig.prefs.edit().putBoolean(key, enable).apply();
        key = playerConfig.context.getString(R.string.pref_key_using_media_codec);
        playerConfig.prefs.edit().putBoolean(key, enable).apply();
        key = playerConfig.context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        playerConfig.prefs.edit().putBoolean(key, enable).apply();

        key = playerConfig.context.getString(R.string.pref_key_using_mediadatasource);
        playerConfig.prefs.edit().putBoolean(key, enable).apply();
    }

    /**
     * Applies an aspect-ratio code to the video view if one exists and saves it; other values are
     * stored as 6, which onCreateView resets to 4 on the next inflate.
     */
    public void setResolution(int resolution) {
        // only 4 (16:9) and 5 (4:3) are kept, any other value becomes 6
        if (resolution != 4 && resolution != 5) {
            resolution = 6;
        }
        if (videoView != null)
            videoView.setAspectRatio(resolution);
        AppAdapter.getInstance().saveInt(getString(R.string.app_resolution), resolution);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

    /**
     * Restarts the marquee only when its container is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE))
            if (marqueeView != null)
                marqueeView.startScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    /**
     * resumeAfterStart takes the stopped flag before super.onStart runs. The token listener is
     * registered on each start and removed in execExStop. On a start that does not follow a stop,
     * onToken is called at once to set the headers; after a stop, playback is replayed only when
     * onToken runs with fresh headers.
     */
    @Override
    public void onStart() {
        resumeAfterStart = stopped;
        super.onStart();
        MLog.d(TAG, "onStart");

        if (actListener == null)
            actListener = new ActTokenListener(this);
        if (actManager != null)
            actManager.addActListener(actListener);
        if (!resumeAfterStart)
            actListener.onToken();
    }

    /**
     * Tears playback down in a fixed order: the speed task is cancelled, progress is saved while
     * the player still has its position, the token listener is removed, all queued messages
     * including the retry watchdog and pending seeks are dropped, then the player is stopped and
     * released.
     */
    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
        VodTaskManager.getInstance().cancelSpeed();

        savePlayProgress();

        if (actManager != null)
            actManager.delActListener(actListener);

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.releasePlayer();
        }
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE))
            if (marqueeView != null)
                marqueeView.stopScroll();

        movieUrl = null;
        // The released player is no longer prepared, so Play replays after a restart.
        isPrepared = false;
    }

    /**
     * Static entry point so PlayerHandler can save progress before each replay.
     */
    public static void saveProgressOf(MovieDetailFragment host) {
        host.savePlayProgress();
    }

    /**
     * Stores the current position on movieUrl and in VodCache, but only when a URL is loaded and
     * the length is known. Positions in the last 30 s are saved as 0 so the next play starts from
     * the beginning: with durationMs 3,600,000, 3,580,000 is at or past 3,570,000 and becomes 0.
     * Negative positions also become 0.
     */
    public final void savePlayProgress() {
        if (videoView != null && durationMs > 0 && movieUrl != null) {
            int curPos = videoView.getCurrentPosition();

            MLog.d(TAG, "before curPos = " + curPos);
            if (curPos < 0 || curPos >= durationMs - 30_000) {
                curPos = 0;
            }
            MLog.d(TAG, "after curPos = " + curPos);
            movieUrl.setPlayProgress(curPos);
            VodCache.getInstance().saveMovieUrl(movieUrl);
        }
    }

    /**
     * Sends a favourite change only when isFav differs from the movie's value, then drops
     * references: the player's header and config context, the handler after clearing its queue,
     * and the host links of several listeners and both adapters. The handler and the listeners
     * whose host is cleared ignore later calls.
     */
    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBus.getInstance().unregister(this);

        if (isFav != movie.getIsFav()) {
            VodTaskManager taskManager = VodTaskManager.getInstance();
            taskManager.updateFavorite(getContext(), null, movie, isFav, true, null);
        }

        movieUrl = null;
        movie = null;
        if (videoView != null) {
            if (videoView.mediaPlayer != null)
                videoView.mediaPlayer.freeHeader();
            if (videoView.playerConfig != null) {
                videoView.playerConfig.context = null;
                videoView.playerConfig = null;
            }
            videoView = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.host = null;
            handler = null;
        }
        if (actListener != null) {
            actListener.host = null;
            actListener = null;
        }

        if (clickListener != null) {
            clickListener.host = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.host = null;
            keyListener = null;
        }

        if (pageAdapter != null) {
            pageAdapter.delRvItemListener(pageItemListener);
            if (pageAdapter.pageTitles != null) {
                pageAdapter.pageTitles.clear();
                pageAdapter.pageTitles = null;
            }
            pageAdapter.host = null;
            if (pageAdapter.listeners != null) {
                pageAdapter.listeners.clear();
                pageAdapter.listeners = null;
            }

            pageAdapter = null;
        }

        if (jujiAdapter != null) {
            jujiAdapter.delRvItemListener(jujiItemListener);
            jujiAdapter.host = null;
            if (jujiAdapter.listeners != null) {
                jujiAdapter.listeners.clear();
                jujiAdapter.listeners = null;
            }
            jujiAdapter = null;
        }

        if (pageItemListener != null) {
            pageItemListener.release();
            pageItemListener = null;
        }

        if (jujiItemListener != null) {
            jujiItemListener.release();
            jujiItemListener = null;
        }
    }

    /**
     * Full screen hides contentRoot and stretches playRoot to match its parent; leaving restores
     * the height from vod_detail_page_play_root_v_height. Focus is fixed in a posted
     * restorePlayState, so it runs after the new layout.
     */
    public static void setFullScreen(MovieDetailFragment host, boolean flag) {
        ViewGroup.LayoutParams layoutParams = host.playRoot.getLayoutParams();
        if (flag) {
            host.contentRoot.setVisibility(View.GONE);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            host.playRoot.setLayoutParams(layoutParams);
        } else {
            host.contentRoot.setVisibility(View.VISIBLE);
            layoutParams.height = (int) host.getResources().getDimension(R.dimen.vod_detail_page_play_root_v_height);
            host.playRoot.setLayoutParams(layoutParams);
        }
        host.playRoot.invalidate();
        host.playRoot.post(() -> host.restorePlayState(flag));
    }

    /**
     * Leaving full screen realigns the page row with the playing entry before focus returns. Java
     * integer division maps playPos -1 to page 0, and -1 % 40 is -1, which the focus step clamps
     * to 0. Focus returns to Play when it was last on Play or full screen; otherwise it goes to
     * the playing cell only when the grid was the active region.
     */
    public void restorePlayState(boolean fullscreen) {
        if (fullscreen) {
            LanguageUtils.setViewFocus(videoView, true, true);
        } else {
            int playPos = movie.getPlayPos();
            int currentPage = (playPos) / JUJI_PAGE_SIZE;
            if (pageAdapter.currentPage != currentPage) {
                if (pageAdapter.currentHolder != null)
                    pageAdapter.currentHolder.titleView.setTextColor(Color.WHITE);
                pageAdapter.setCurrentPage(currentPage);
                pageAdapter.highlightPage(-1);
                jujiAdapter.resetSelection();
                if (pageItemListener != null)
                    pageItemListener.onItemSelected(null, currentPage > 0 ? currentPage : 0);
            }
            LanguageUtils.setViewFocus(videoView, false, false);
            if (lastFocusView == playButton || lastFocusView == fullScreenButton)
                LanguageUtils.setViewFocus(playButton, true, true);
            else {

                if (lowerListRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
                    lowerListRoot.post(() -> {
                        int jujiPos = movie.getPlayPos() % JUJI_PAGE_SIZE;
                        jujiAdapter.focusItem(jujiPos < 0 ? 0 : jujiPos);
                        jujiAdapter.resetSelection();
                        jujiAdapter.selectItem(playPos);
                    });
            }
        }
    }

    /**
     * Reads the live position into curPosition, then shows it as a percentage of durationSec:
     * 900,000 ms is 900 s, which of 3600 s gives 25. With durationSec 0 the bar stays unchanged,
     * though curPosition is still updated.
     */
    public static void updateSeekBar(MovieDetailFragment host) {
        host.curPosition = host.videoView.getCurrentPosition();
        float posSec = (float) host.curPosition / 1_000;
        int total = host.durationSec;
        if (total != 0) {
            int progress = (int) ((posSec * 100f) / (total));
            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + progress);
            host.seekBar.setProgress(progress);
            host.seekBar.setCurProgress(progress);
            host.seekBar.setNumText(LanguageUtils.formatTime((int) posSec));
        }
    }

    /**
     * Same display as updateSeekBar for a given target, without reading the player or changing
     * curPosition; used to preview a seek before it runs.
     */
    public static void seekDisplay(MovieDetailFragment host, int pos) {
        float posSec = (float) pos / 1_000;
        int total = host.durationSec;
        if (total != 0) {
            int progress = (int) ((posSec * 100f) / (total));
            host.seekBar.setProgress(progress);
            host.seekBar.setCurProgress(progress);
            host.seekBar.setNumText(LanguageUtils.formatTime((int) posSec));
        }
    }

    /**
     * Runs the fragment's deferred work on the looper of the thread that created it in onCreate.
     * It drops every message once execExDestroy clears host. Several messages re-post themselves
     * or each other, so the removals elsewhere are what end those loops.
     */
    public static class PlayerHandler extends Handler {

        public MovieDetailFragment host;

        public PlayerHandler(MovieDetailFragment host) {
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            MovieDetailFragment host = this.host;
            if (host == null)
                return;
            List<VODMovieDetail> vodMovieDetailList;
            VODMovieDetail vodMovieDetail = null;
            switch (msg.what) {

                // Retry: flag the host switch, then go through the normal play path.
                case MSG_CLICK_PLAY_NEXT:

                    host.needsHostSwitch = true;
                    Utils.sendMsg(this, MSG_CLICK_PLAY);

                    break;
                // Progress of the entry being left is saved first, then a PlayProgressTask is
                // started with the movie, its details and this handler.
                case MSG_CLICK_PLAY:

                    saveProgressOf(host);
                    prepareDetails(host.getContext(), host.movie, host.movieDetail, host.handler);

                    break;

                case MSG_HIDE_MARQUEE:

                    host.marqueeView.stopScroll();
                    host.scrollRoot.setVisibility(View.GONE);
                    break;
                // Takes the first VODMovieDetail row from the cache database and fills the page
                // from it; an empty table leaves the page unchanged and movieDetail null.
                case HANDLE_FINISH_VOD_SCAN_DETAILS:

                    if (host.movie != null)
                        host.isFav = host.movie.getIsFav();

                    vodMovieDetailList = ((CacheDatabase) VodCache.getInstance().dataDb).daoSession
                        .getVODMovieDetailDao().queryBuilder().list();
                    if (vodMovieDetailList != null && vodMovieDetailList.size() > 0)
                        vodMovieDetail = vodMovieDetailList.get(0);
                    if (vodMovieDetail != null) {

                        String mainTitle = vodMovieDetail.getTitle();
                        if (!TextUtils.isEmpty(mainTitle)) {
                            Resources res = host.getResources();
                            int bigSz = (int) res.getDimension(R.dimen.vod_details_main_title_big_textsize);
                            int smalSz = (int) res.getDimension(R.dimen.vod_details_main_title_small_textsize);
                            // The large size covers the first mainTitle.length() characters and
                            // the small size the rest, so the split falls at the title's end only
                            // when the format string starts with the title.
                            int mainIdx = 0;
                            int deIdx = mainTitle.length();
                            String text = host.getString(R.string.detail_title_fmt, mainTitle,
                                vodMovieDetail.getArea(), vodMovieDetail.getLanguage(), vodMovieDetail.getYear(),
                                vodMovieDetail.getDuration());
                            SpannableString sp = new SpannableString(text);
                            sp.setSpan(new AbsoluteSizeSpan(bigSz), mainIdx, deIdx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new AbsoluteSizeSpan(smalSz), deIdx, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                            host.mainTitleView.setText(sp);
                        }
                        host.directorView.setText(host.getString(R.string.detail_dy_fmt, vodMovieDetail.getDirector()));
                        host.actorView.setText(host.getString(R.string.detail_yy_fmt, vodMovieDetail.getActor()));
                        host.overviewView.setText(host.getString(R.string.detail_overview_fmt, vodMovieDetail.getContent()));
                        host.favButton.setText(host.getString(host.movie.getIsFav() ? R.string.vod_unfav : R.string.vod_fav));

                        Activity activity = host.activity;
                        // Image paths are joined to the current VOD host.
                        Glide.with(activity)
                            .load(String.format("%s%s", HostUtil.Ins().getCurVodHost(), vodMovieDetail.getImgUrl()))
                            .into(host.smallImgView);

                        host.playButton.post(() -> LanguageUtils.setViewFocus(host.playButton, true, true));
                        // jujiButton is shown only when there is more than one entry.
                        if (vodMovieDetail.getPlayUrlNum() > 1) {

                            host.jujiButton.setVisibility(View.VISIBLE);
                        } else {

                            host.jujiButton.setVisibility(View.GONE);
                        }

                        // movieDetail is assigned last; ActTokenListener's replay checks it for
                        // null before running.
                        host.movieDetail = vodMovieDetail;
                        // Once details load, the saved 4 or 5 checked in onCreateView is applied.
                        host.setResolution(AppAdapter.getInstance().getInt(host.getString(R.string.app_resolution)));
                    }
                    break;
                // Receives the entry's VODMovieUrl in the message bundle under load_datas. The
                // seek-bar title adds the one-based entry number (urlIndex 0 shows 1) only for
                // titles with several entries.
                case HANDLE_FINISH_VOD_FILE:

                    host.playTipsView.setVisibility(View.GONE);

                    Bundle data = msg.getData();
                    host.movieUrl = data.getParcelable(host.getString(R.string.load_datas));
                    if (host.movieUrl != null) {
                        int total = host.movieDetail.getPlayUrlNum();
                        String title = host.movieDetail.getTitle();
                        String fmt;
                        if (total > 1) {
                            fmt = host.getString(R.string.detail_seekbar_title_fmt, title,
                                host.movieUrl.getUrlIndex() + 1);
                        } else
                            fmt = title;
                        host.titleView.setText(fmt);
                        // The host switch happens here, before the URL is built, so a retry uses
                        // the next data host.
                        if (host.needsHostSwitch) {
                            host.needsHostSwitch = false;
                            host.hostUtil.switchNextDataHost();
                        }
                        String url = host.movieUrl.getUrl();
                        // Paths not starting with http get the current VOD host prefixed; https
                        // URLs pass the check unchanged. Playback resumes from the saved progress,
                        // and the 10 second watchdog retries unless onPrepared or buffering end
                        // cancels it first.
                        if (!TextUtils.isEmpty(url)) {
                            if (!url.startsWith("http"))
                                url = String.format("%s%s", host.hostUtil.getCurVodHost(), url);
                            host.videoView.setVideoPath(url);
                            host.videoView.seekTo(host.movieUrl.getPlayProgress());
                            host.videoView.start();

                            setLoading(host, true);
                            Utils.sendMsg(this, MSG_CLICK_PLAY_NEXT, 10_000L);
                        }
                    }
                    break;
                // Hiding the controls also ends the refresh loop and drops any seek not yet
                // applied.
                case MSG_HIDE_VIDEO_CTRL:
                    Utils.removeMsg(this, MSG_DISPLAY_POS);
                    Utils.removeMsg(this, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS);
                    host.videoCtrlRoot.setVisibility(View.GONE);
                    break;
                // Refresh loop: updates the bar and re-posts itself every second until removed.
                case MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS:

                    updateSeekBar(host);
                    Utils.sendMsg(this, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS, 1_000L);
                    break;
                // msg.obj carries the speed text; it goes to whichever of the loading overlay and
                // the control bar is visible.
                case MSG_SHOW_LOAD_SPEED:

                    String info = (String) msg.obj;
                    if (host.loadRoot.isShown()) {
                        host.loadSpeedView.setText(info);
                    }
                    if (host.videoCtrlRoot.isShown())
                        host.speedView.setText(info);
                    break;
                // msg.obj is a Boolean. While loading with the controls hidden, a SpeedTask is
                // started with this handler after cancelling any earlier one; when loading ends
                // with the controls hidden it is cancelled.
                case MSG_SET_LOAD_DISPLAYSTATE:

                    boolean loadFlag = (boolean) msg.obj;
                    if (host.loadRoot != null)
                        host.loadRoot.setVisibility(loadFlag ? View.VISIBLE : View.GONE);
                    if (loadFlag) {
                        if (!host.videoCtrlRoot.isShown()) {
                            VodTaskManager taskManager = VodTaskManager.getInstance();
                            taskManager.cancelSpeed();
                            taskManager.speedFuture = ActManager.getInstance().submitTask(
                                taskManager.speedTask = new VodTaskManager.SpeedTask(taskManager, this));
                        }
                    } else if (!host.videoCtrlRoot.isShown()) {
                        VodTaskManager.getInstance().cancelSpeed();
                    }
                    break;

                // Applies the pending seek. A target equal to durationMs is moved back 30 s so
                // playback does not seek straight to the end, e.g. 3,600,000 becomes 3,570,000.
                // Playback then starts and the refresh loop resumes.
                case MSG_DISPLAY_POS:
                    setPlayIcon(host, false, 0);
                    if (host.curPosition == host.durationMs)
                        host.curPosition -= 30_000;
                    host.videoView.seekTo(host.curPosition);
                    host.videoView.start();
                    Utils.sendMsg(this, MSG_UPDATE_VIDEO_SEEKBAR_PROGRESS, 1_000L);
                    break;
            }
        }
    }

    /**
     * Cancels and clears any earlier PlayProgressTask before submitting the new one, so only the
     * latest request keeps running.
     */
    private static void prepareDetails(Context context, VODMovie movie, VODMovieDetail vodMovieDetail, PlayerHandler handler) {
        VodTaskManager taskManager = VodTaskManager.getInstance();
        if (taskManager.progressFuture != null) {
            taskManager.progressFuture.cancel(true);
            taskManager.progressFuture = null;
        }
        if (taskManager.progressTask != null) {
            taskManager.progressTask.clear();
            taskManager.progressTask = null;
        }
        taskManager.progressFuture = ActManager.getInstance().submitTask(
            taskManager.progressTask = new VodTaskManager.PlayProgressTask(taskManager, context, movie, vodMovieDetail, handler));
    }

    /**
     * Shows or hides the centre operation icon; an iconId of 0 clears its background.
     */
    public static void setPlayIcon(MovieDetailFragment host, boolean show, int iconId) {
        if (host.opImage != null) {
            host.opImage.setVisibility(show ? View.VISIBLE : View.GONE);
            host.opImage.setBackgroundResource(iconId);
        }
    }

    /**
     * Posts the flag as MSG_SET_LOAD_DISPLAYSTATE instead of touching views, so the loading
     * overlay changes in message order on the handler's thread.
     */
    public static void setLoading(MovieDetailFragment host, boolean flag) {
        Utils.sendMsg(host.handler, flag, MSG_SET_LOAD_DISPLAYSTATE);
    }
}
