/*
 * Shows one video-on-demand title's detail page: an IjkVideoView player, the title's text and
 * poster, an episode picker, and play, fullscreen, favourite and aspect-ratio buttons, driven by
 * D-pad keys or touch. onCreateView inflates the layout and submits a DetailScanTask. Detail
 * results, play urls and player events all go through the static MessageHandler: message 34 fills
 * the page, 35 starts the returned url, and delayed messages handle loading, speed text, seeking
 * and hiding the controls. Episodes are paged in groups of 40, with PageAdapter listing pages
 * above and JujiAdapter showing one page in a 10-column grid, both following movie.getPlayPos() as
 * the global episode index. Every nested listener keeps a fragment back-reference that
 * execExDestroy clears, so callbacks that arrive later return early.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.bumptech.glide.Glide;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.views.medias.IjkVideoView;
import com.utils.AppMain;
import com.views.MarqueeView;

import app.live.ActManager;
import app.ui.search.keyboard.JujiAdapter;
import app.ui.search.keyboard.JujiScrollTask;
import app.ui.search.keyboard.PageAdapter;
import app.ui.base.LogFragment;
import vod.cache.CacheDatabase;
import app.data.vod.VodCache;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.listener.ItemEventListener;
import app.vod.browse.VodTaskManager;
import app.widget.GridSpacingDecoration;
import app.vod.core.decoration.ListSpaceDecoration;
import app.vod.core.widget.RoundCornerTransform;

import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Fragment built through newInstance, which stores the VODMovie in its arguments. Nearly all state
 * is public because the static nested handler and listener classes read and write it directly
 * through their fragment field instead of being inner classes.
 */
public class VodDetailFragment extends LogFragment {

    public static final String          TAG = VodDetailFragment.class.getSimpleName();

    public VODMovie                     movie;
    public VODMovieDetail               movieDetail;
    public VODMovieUrl                  movieUrl;

    public ViewGroup                    rootView;

    public  FrameLayout                 playRoot;
    public  FrameLayout                 contentRoot;
    public  FrameLayout                 videoCtrlRoot;

    public MarqueeView                  marqueeView;
    public  FrameLayout                 scrollRoot;

    public IjkVideoView                 videoView;
    public TextView                     loadSpeedView;
    public TextView                     tipsView;
    public ImageView                    overlayImage;
    public Button                       button4x3;
    public Button                       button16x9;

    public TextView                     titleView;
    public UiSeeKBar                    seekBar;
    public TextView                     totalTimeView;
    public TextView                     speedView;
    public ImageView                    smallImage;

    public TextView                     mainTitleView;
    public TextView                     directorView;
    public TextView                     actorView;
    public TextView                     overviewView;

    public  RecyclerView                upRecycler;
    public  RecyclerView                downRecycler;

    public  FrameLayout                 upListRoot;
    public  FrameLayout                 downListRoot;

    public  Button                      playButton;
    public  Button                      episodeButton;
    public  Button                      favButton;
    public  Button                      fullscreenButton;

    public  LinearLayout                loadLayout;
    public  LinearLayout                overviewLayout;
    public  LinearLayout                rvRootLayout;
    public  LinearLayout                opLayout;

    public  Activity                    activity;
    public  MessageHandler              handler;
    public  String                      hostUrl;
    public  PageAdapter                 pageAdapter;
    public  JujiAdapter              episodeAdapter;
    public  ItemEventListener                pageItemListener;
    public  ItemEventListener                episodeItemListener;
    public  PreparedListener            preparedListener;
    public  InfoListener                infoListener;
    public  ErrorListener               errorListener;
    public  CompletionListener          completionListener;
    public  ClickListener               clickListener;
    public  KeyListener                 keyListener;
    public  FocusListener               focusListener;
    public  TouchListener               touchListener;
    public  TokenListener               actListener;

    /**
     * Seek target in milliseconds. Arrow keys and drags move it, and message 39 seeks the player
     * to it. updateSeekBar overwrites it with the live player position, so the next arrow press
     * steps from where playback actually is.
     */
    public  int                         currentPos;
    /**
     * Duration in whole seconds, set in onPrepared. While it is zero, showSeekProgress and
     * updateSeekBar draw nothing, which also keeps them from dividing by zero.
     */
    public  int                         durationSec;
    /**
     * Player duration in milliseconds, set in onPrepared. It caps right-arrow seeks, turns drag
     * percentages into positions and gates savePlayPosition, which does nothing while it is 0.
     */
    public  int                         durationMs;

    /**
     * Step for one left or right arrow press on the video. For example, a press of left at 95000
     * ms moves the target to 65000 ms.
     */
    public int                          seekStepMs = 30 * 1000;
    /**
     * Percentage from 0 to 100 where the current drag started. onDown sets it and onScroll adds
     * the drag's share of screenWidth to it.
     */
    public int                          seekBase;
    /**
     * Minimum number of pixels by which the horizontal scroll distance of one onScroll event must
     * exceed the vertical distance before a drag switches into seek mode.
     */
    public int                          scrollSlop = 1;
    /**
     * Set in onPrepared when the player reports a positive duration. onDown then takes the drag
     * base from the playing position. When it is false, onDown reuses the last drag's progress
     * instead.
     */
    public boolean                      useVideoProgress;
    /**
     * True from onPrepared until completion, an error or execExStop. Play/pause toggling,
     * fullscreen, touch seeking and the "already playing this episode" shortcut all check it.
     */
    public boolean                      isPrepared;
    /**
     * Favourite state as toggled on this page. execExDestroy compares it with movie.getIsFav() and
     * writes the change only when the two differ.
     */
    public boolean                      isFav;
    /**
     * Copied in onStart from the inherited stopped flag, so it is true when the fragment starts
     * again after a stop. TokenListener then replays the episode once and clears it.
     */
    public boolean                      isFavAtStart;
    /**
     * Last view that gained focus through FocusListener. setFullscreen and the page list's up key
     * use it to put focus back where the user left it.
     */
    public View                         focusedView;
    /**
     * Screen width in pixels. A horizontal drag across the whole width moves the seek target by
     * 100 percent.
     */
    public int                          screenWidth;
    /**
     * Grid column count, assigned 10 when the episode grid is built. EpisodeItemListener treats
     * positions below it as the first row.
     */
    public int                          columnCount;
    private static final int            GESTURE_MODEL_DISABLE = 0;
    private static final int            GESTURE_MODEL_SEEK = 3;
    /**
     * Drag state. onDown resets it to disabled. onScroll switches it to seek once horizontal
     * movement dominates, and it stays there for the rest of the gesture.
     */
    public int                          scrollMode = GESTURE_MODEL_DISABLE;
    /**
     * Shared ActManager used to register the token listener and to build request headers for the
     * player.
     */
    public ActManager                   tokenManager;

    /**
     * Static handler with an explicit fragment field, so the handler does not hold the fragment
     * through an inner-class reference. execExDestroy nulls the field, and every message after
     * that returns at the null check.
     */
    @SuppressLint("HandlerLeak")
    public static class MessageHandler extends Handler
    {
        public VodDetailFragment fragment;

        public MessageHandler(VodDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Messages arriving after execExDestroy find fragment null and are ignored.
            if (null == fragment)
                return;

            // Message codes form small state machines. 35 arms a 10 s watchdog (10). 10 leads to
            // 51, which saves and replays. 39 seeks and then starts 38, which reposts itself every
            // second until 40 or a new seek removes it.
            switch (msg.what)
            {
                case 34: // movie detail loaded
                {
                    if (null != fragment.movie)
                    {
                        // Seeds the page's favourite state from the movie passed in the arguments.
                        // The favourite button toggles it later.
                        fragment.isFav = fragment.movie.getIsFav();
                    }

                    // 此处取第1条即可
                    VODMovieDetail detail = null;

                    VodCache vodCache = VodCache.getInstance();
                    // The detail is not carried in the message. It is read back from the
                    // VODMovieDetail table of the cache database, and only the first row is used.
                    // If the table is empty, detail stays null and the page is left unchanged.
                    final List<VODMovieDetail> details = ((CacheDatabase) vodCache.dataDb).daoSession.getVODMovieDetailDao()
                            .queryBuilder().list();

                    if (null != details && details.size() > 0)
                    {
                        detail = details.get(0);
                    }

                    if (null != detail)
                    {
                        // 主标题
                        String title = detail.getTitle();
                        if (!TextUtils.isEmpty(title))
                        {
                            Resources res = fragment.getResources();
                            // The first titleSize characters of the formatted string get the big
                            // text size and the rest the small one. This holds only while
                            // detail_title_fmt begins with the title. For example, the title
                            // "Alien" makes characters 0 to 4 big and everything after them small.
                            int titleSize = title.length();
                            String sub = fragment.getString(R.string.detail_title_fmt, title, detail.getArea(), detail.getLanguage(),
                                    detail.getYear(), detail.getDuration());
                            SpannableString span = new SpannableString(sub);
                            span.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.cr_vod_details_main_title_big_textsize)), 0, titleSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            span.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.cr_vod_details_main_title_small_textsize)), titleSize, sub.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            fragment.mainTitleView.setText(span);
                        }

                        fragment.directorView.setText(fragment.getString(R.string.detail_dy_fmt, detail.getDirector()));
                        fragment.actorView.setText(fragment.getString(R.string.detail_yy_fmt, detail.getActor()));
                        fragment.overviewView.setText(fragment.getString(R.string.detail_overview_fmt, detail.getContent()));

                        // The label follows the movie's stored favourite flag, which matches isFav
                        // as seeded above. The click handler later switches it on isFav.
                        fragment.favButton.setText(fragment.getString(fragment.movie.getIsFav() ? R.string.vod_unfav : R.string.vod_fav));

                        // The poster url is hostUrl followed by the detail's relative image path.
                        // It is loaded with rounded corners, and the same drawable is used both
                        // while loading and on failure.
                        Glide.with(fragment.activity).load(String.format("%s%s", fragment.hostUrl, detail.getImgUrl())).placeholder(R.drawable.linkvod).error(R.drawable.linkvod)
                                .transform(new RoundCornerTransform(90.f)).into(fragment.smallImage);

                        // Posted so that the focus request runs after the new text and layout have
                        // been applied.
                        fragment.playButton.post(() -> LanguageUtils.setViewFocus(fragment.playButton, true, true));

                        // The episode button is shown only for multi-episode titles. A single play
                        // url leaves only the play, fullscreen and favourite actions.
                        if (detail.getPlayUrlNum() > 1)
                        {
                            fragment.episodeButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            fragment.episodeButton.setVisibility(View.GONE);
                        }

                        // Stored last. Case 35, CompletionListener and the episode listeners all
                        // dereference movieDetail, so message 34 must have been handled before a
                        // play url arrives.
                        fragment.movieDetail = detail;
                    }
                }
                    break;
                case 35: // play url loaded
                {
                    // Clears the end-of-series tip that CompletionListener shows after the last
                    // episode.
                    fragment.tipsView.setVisibility(View.GONE);

                    Bundle bundle = msg.getData();
                    // The url arrives as a parcelable under the same load_datas key that
                    // newInstance uses for the movie.
                    VODMovieUrl movieUrl = bundle.getParcelable(fragment.getString(R.string.load_datas));
                    fragment.movieUrl = movieUrl;
                    if (null != movieUrl)
                    {
                        // set title text
                        int playUrlNum = fragment.movieDetail.getPlayUrlNum();
                        // For multi-episode titles the control bar title gets a one-based episode
                        // number. For example, urlIndex 0 is shown as episode 1.
                        String title = fragment.movieDetail.getTitle();
                        if (playUrlNum > 1)
                        {
                            title = fragment.getString(R.string.detail_seekbar_title_fmt, title, movieUrl.getUrlIndex() + 1);
                        }
                        fragment.titleView.setText(title);

                        String url = movieUrl.getUrl();
                        if (!TextUtils.isEmpty(url))
                        {
                            // Relative paths are joined to hostUrl. Any url beginning with "http",
                            // including "https", is used unchanged.
                            if (!url.startsWith("http"))
                            {
                                url = String.format("%s%s", fragment.hostUrl, url);
                            }

                            fragment.videoView.setVideoPath(url);
                            // Seeks to the saved progress before start, so playback resumes where
                            // savePlayPosition left it. The saved value is 0 for new episodes or
                            // ones watched to within 30 s of the end.
                            fragment.videoView.seekTo(fragment.movieUrl.getPlayProgress());

                            fragment.videoView.start();
                            // Shows the loading view, then arms a 10 s watchdog. onPrepared or the
                            // end of buffering removes it; if neither arrives, message 10 starts a
                            // retry.
                            setLoading(fragment, true);

                            // check play fail
                            Utils.sendMsg(this, 10, 10000L);
                        }
                    }
                }
                break;
                case 51: // save the position and play again
                {
                    // Saves the current position, then asks for the same episode's url again. The
                    // resulting message 35 seeks back to that saved position.
                    fragment.savePlayPosition();

                    play(fragment.getContext(), fragment.movie, fragment.movieDetail, fragment.handler);
                }
                break;
                case 36: // show or hide the loading view
                {
                    // The Boolean placed in obj by setLoading.
                    boolean needShow = (Boolean)msg.obj;
                    if (null != fragment.loadLayout)
                    {
                        fragment.loadLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);
                    }
                    // update speed
                    if (needShow)
                    {
                        // The speed task is restarted only while the controls are hidden.
                        // cancelSpeed runs first so that just one SpeedTask, bound to this
                        // handler, is active at a time.
                        if (!fragment.videoCtrlRoot.isShown())
                        {
                            VodTaskManager recordManager = VodTaskManager.getInstance();
                            recordManager.cancelSpeed();
                            recordManager.speedFuture = ActManager.getInstance().submitTask(
                                    recordManager.speedTask = new VodTaskManager.SpeedTask(recordManager, this));
                        }
                    }
                    else
                    {
                        // When loading ends with the controls hidden, the speed task stops. With
                        // the controls shown it keeps running, because speedView on the control
                        // bar also shows the rate.
                        if (!fragment.videoCtrlRoot.isShown())
                        {
                            VodTaskManager.getInstance().cancelSpeed();
                        }
                    }
                }
                break;
                case 37: // speed text
                {
                    String speedText = (String)msg.obj;
                    // The speed text goes to every view that is currently shown: the loading view,
                    // the control bar, or both.
                    if (fragment.loadLayout.isShown())
                    {
                        fragment.loadSpeedView.setText(speedText);
                    }
                    if (fragment.videoCtrlRoot.isShown())
                    {
                        fragment.speedView.setText(speedText);
                    }
                }
                break;
                case 10: // play failed or timed out
                {
                    // A timeout or error ends in message 51, which saves the position and asks
                    // VodTaskManager to play again.
                    Utils.sendMsg(this, 51);
                }
                break;
                case 39: // seek, will start with delay
                {
                    setOverlayIcon(fragment, false, 0);
                    // A target sitting exactly at the end, from the right-arrow cap or a 100
                    // percent drag, is pulled back 30 s. For example, durationMs 600000 seeks to
                    // 570000.
                    if (fragment.currentPos == fragment.durationMs)
                    {
                        fragment.currentPos = fragment.currentPos - 30 * 1000;
                    }

                    fragment.videoView.seekTo(fragment.currentPos);
                    fragment.videoView.start();

                    // Periodic seek bar refresh resumes one second after the seek.
                    Utils.sendMsg(this, 38, 1000L);
                }
                break;
                case 38: // update the seek bar every second
                {
                    updateSeekBar(fragment);
                    // Reposts itself, so the refresh runs every second until message 40, a new
                    // seek, completion or execExStop removes it.
                    Utils.sendMsg(this, 38, 1000L);
                }
                break;
                case 40: // hide the video controls
                {
                    // Pending seeks and refreshes are removed before the control bar is hidden, so
                    // nothing keeps updating a bar that is not shown.
                    Utils.removeMsg(this, 39);
                    Utils.removeMsg(this, 38);
                    fragment.videoCtrlRoot.setVisibility(View.GONE);
                }
                break;
                case 6: // hide the scrolling text
                    // Stops the marquee animation before its container is hidden.
                    fragment.marqueeView.stopScroll();
                    fragment.scrollRoot.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Submits a PlayProgressTask for the movie's current episode; its url comes back as message 35.
     */
    public static void play(Context context, VODMovie movie, VODMovieDetail detail, Handler handler)
    {
        // Cancels, with interruption, and clears any earlier progress request, so only the newest
        // episode request can deliver message 35. The new task reads the episode to play from
        // movie.getPlayPos().
        VodTaskManager taskManager = VodTaskManager.getInstance();
        if (null != taskManager.progressFuture)
        {
            taskManager.progressFuture.cancel(true);
            taskManager.progressFuture = null;
        }
        if (null != taskManager.progressTask)
        {
            taskManager.progressTask.clear();
            taskManager.progressTask = null;
        }
        taskManager.progressFuture = ActManager.getInstance().submitTask(
                taskManager.progressTask = new VodTaskManager.PlayProgressTask(taskManager, context, movie, detail, handler));
    }

    public final void savePlayPosition()
    {
        // Does nothing until onPrepared has set a positive duration and a play url is loaded. A
        // page that never prepared keeps its earlier stored progress.
        if ((null != videoView) && (durationMs > 0) && (null != movieUrl))
        {
            int curPos = videoView.getCurrentPosition();

            MLog.d(TAG, "before curPos = " + curPos);

            // Negative positions and positions within the last 30 s are stored as 0, so the next
            // play starts from the beginning. With durationMs 600000, position 580000 is saved as
            // 0 and position 300000 is saved unchanged.
            if (curPos < 0 || curPos >= (durationMs - 30 * 1000))
            {
                curPos = 0;
            }
            MLog.d(TAG, "after curPos = " + curPos);

            movieUrl.setPlayProgress(curPos);
            // Persisted through VodCache, so a later play url for this episode carries the
            // progress that case 35 seeks to.
            VodCache.getInstance().saveMovieUrl(movieUrl);
        }
    }

    /**
     * Runs when an episode ends. It clears the prepared flag, stops seek updates, resets the
     * episode's progress and either shows the end tip or moves on to the next episode.
     */
    public static class CompletionListener implements IMediaPlayer.OnCompletionListener
    {

        public VodDetailFragment fragment;

        public CompletionListener(VodDetailFragment detailFragment) {
            fragment = detailFragment;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (null == fragment)
            {
                return;
            }
            fragment.isPrepared = false;
            Utils.removeMsg(fragment.handler, 38);
            Utils.removeMsg(fragment.handler, 39);

            // Progress is reset so that replaying a finished episode starts from the beginning.
            fragment.movieUrl.setPlayProgress(0);
            // Draws the bar at the full duration, so it shows 100 percent at the end.
            showSeekProgress(fragment, fragment.durationMs);

            // 检查是否连播
            int playUrlNum = fragment.movieDetail.getPlayUrlNum();

            // getPlayPos is zero-based, so this matches the last episode. For example, with 12
            // urls playPos 11 shows the tip, while playPos 4 moves on to 5 and requests its url. A
            // single-episode title always lands in the first branch.
            if ((playUrlNum == (fragment.movie.getPlayPos() + 1)))// 最后一个
            {
                fragment.tipsView.setVisibility(View.VISIBLE);
            }
            else if (playUrlNum > 1)
            {
                fragment.movie.setPlayPos(fragment.movie.getPlayPos() + 1);
                play(fragment.getContext(), fragment.movie, fragment.movieDetail, fragment.handler);
            }
        }
    }

    /**
     * With isOnly true, hides the detail content and stretches the player to fill its parent. With
     * false, restores the content and the player's fixed height. Focus is then moved in a post,
     * after the new layout has been applied.
     */
    public static void setFullscreen(VodDetailFragment fragment, boolean isOnly)
    {
        ViewGroup.LayoutParams lp = fragment.playRoot.getLayoutParams();

        if (isOnly)
        {
            fragment.contentRoot.setVisibility(View.GONE);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fragment.playRoot.setLayoutParams(lp);
        }
        else
        {
            fragment.contentRoot.setVisibility(View.VISIBLE);
            lp.height = (int) fragment.getResources().getDimension(R.dimen.cr_vod_detail_page_play_root_v_height);
            fragment.playRoot.setLayoutParams(lp);
        }

        fragment.playRoot.invalidate();
        fragment.playRoot.post(() ->
        {
            if (isOnly)
            {
                LanguageUtils.setViewFocus(fragment.videoView, true, true);
            }
            else
            {
                int clickPos = fragment.movie.getPlayPos();
                // Episode pages hold 40 entries each. For example, playPos 85 belongs to page 2,
                // which covers episodes 81 to 120.
                int page = clickPos / 40;

                // When the playing episode sits on another page, the old page title is reset to
                // white, the new page is made current, and pageItemListener reloads the grid with
                // that page's episodes.
                if (fragment.pageAdapter.currentPage != page)// 不同大页 1-40 ， 41-80
                {
                    if (null != fragment.pageAdapter.currentHolder)
                    {
                        fragment.pageAdapter.currentHolder.titleView.setTextColor(Color.WHITE);
                    }

                    fragment.pageAdapter.setCurrentPage(page);
                    fragment.pageAdapter.highlightPage(RecyclerView.NO_POSITION);
                    fragment.episodeAdapter.resetSelection();

                    if (null != fragment.pageItemListener)
                        fragment.pageItemListener.onItemSelected(null, page > 0 ? page : 0);
                }

                LanguageUtils.setViewFocus(fragment.videoView, false, false);
                // Leaving fullscreen returns focus to the play button if playback was started from
                // the play or fullscreen button. If the episode grid was taking focus, focus moves
                // to the playing episode's cell instead.
                if (((fragment.focusedView == fragment.playButton) || (fragment.focusedView == fragment.fullscreenButton)))
                {
                    LanguageUtils.setViewFocus(fragment.playButton, true, true);
                }
                else if (fragment.downListRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
                {
                    fragment.downListRoot.post(() ->
                    {
                        // focusItem takes an index within the page, while selectItem below
                        // receives the global playPos. For example, playPos 85 focuses cell 5.
                        int currentIndex = fragment.movie.getPlayPos() % 40;

                        fragment.episodeAdapter.focusItem(currentIndex < 0 ? 0 : currentIndex);
                        fragment.episodeAdapter.resetSelection();
                        fragment.episodeAdapter.selectItem(clickPos);
                    });
                }
            }
        });
    }

    /**
     * Shows the loading view while the player buffers and guards each buffering pause with the
     * same 10 s watchdog used for the first start.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener
    {
        public VodDetailFragment fragment;

        public InfoListener(VodDetailFragment detailFragment) {
            fragment = detailFragment;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (null == fragment)
            {
                return false;
            }
            switch (what)
            {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    setLoading(fragment, true);
                    // If buffering does not end within 10 s, message 10 saves the position and
                    // replays.
                    Utils.sendMsg(fragment.handler, 10, 10000L);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Utils.removeMsg(fragment.handler, 10);
                    setLoading(fragment, false);
                    // End of buffering also hides the end-of-series tip if it is still showing.
                    if (fragment.tipsView.isShown())
                    {
                        fragment.tipsView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    }

    /**
     * Any player error marks the player unprepared and sends message 10 at once. That leads to
     * message 51, which saves the position and requests the url again, so each error causes one
     * retry.
     */
    public static class ErrorListener implements IMediaPlayer.OnErrorListener
    {
        public VodDetailFragment fragment;

        public ErrorListener(VodDetailFragment detailFragment) {
            fragment = detailFragment;
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra)
        {
            if (null == fragment)
            {
                return false;
            }
            fragment.isPrepared = false;
            Utils.sendMsg(fragment.handler, 10);
            return false;
        }
    }

    /**
     * Fires when the player has loaded the stream. It cancels the startup watchdog, marks the
     * player ready and records the duration used by seeking, saving and the time label.
     */
    public static class PreparedListener implements IMediaPlayer.OnPreparedListener
    {
        public VodDetailFragment fragment;

        public PreparedListener(VodDetailFragment detailFragment) {
            fragment = detailFragment;
        }

        @Override
        public void onPrepared(IMediaPlayer mp)
        {
            if (null == fragment)
            {
                return;
            }
            // Removes the watchdog armed by message 35, so a stream that prepares in time is not
            // restarted.
            Utils.removeMsg(fragment.handler, 10);

            fragment.isPrepared = true;

            setLoading(fragment, false);

            fragment.durationMs = fragment.videoView.getDuration();
            // Drags start from the playing position, or from the last drag when there is no duration.
            fragment.useVideoProgress = fragment.durationMs > 0;
            fragment.durationSec = fragment.videoView.getDuration() / 1000;
            fragment.totalTimeView.setText(LanguageUtils.formatTime(fragment.durationSec));

            // Stores the total length on the url record that savePlayPosition persists.
            fragment.movieUrl.setPlayTotalProgress(fragment.durationMs);
        }
    }

    /**
     * Draws a position on the seek bar without touching the player. The percentage is whole
     * seconds over durationSec, truncated. For example, 90000 ms of a 600 s title gives 15 and the
     * label for second 90.
     */
    public static void showSeekProgress(VodDetailFragment fragment, int tempPos)
    {
        float currentSec = tempPos / 1000.0f;

        if (0 != fragment.durationSec)
        {
            int result = (int) (100.0f * currentSec / fragment.durationSec);
            fragment.seekBar.setProgress(result);
            fragment.seekBar.setCurProgress(result);
            String strTime = LanguageUtils.formatTime((int) currentSec);
            fragment.seekBar.setNumText(strTime);
        }
    }

    /**
     * Routed through message 36 instead of changing views directly, so the loading view and speed
     * task are handled on the handler's thread, in order with the other messages.
     */
    public static void setLoading(VodDetailFragment fragment, boolean needLoad)
    {
        Utils.sendMsg(fragment.handler, Boolean.valueOf(needLoad), 36);
    }

    public static void updateSeekBar(VodDetailFragment fragment)
    {
        // Stores the live position first, so the next arrow or drag steps from real playback and
        // not from a stale target.
        fragment.currentPos = fragment.videoView.getCurrentPosition();

        float currentSec = fragment.currentPos / 1000.0f;
        if (0 != fragment.durationSec)
        {
            int result = (int) (100.0f * currentSec / fragment.durationSec);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + result);
            fragment.seekBar.setProgress(result);
            fragment.seekBar.setCurProgress(result);

            String strTime = LanguageUtils.formatTime((int) currentSec);
            fragment.seekBar.setNumText(strTime);
        }
    }

    /**
     * Shows the overlay with resId, or hides it. Callers pass 0 when hiding.
     */
    public static void setOverlayIcon(VodDetailFragment fragment, boolean show, int resId)
    {
        if (null != fragment.overlayImage)
        {
            fragment.overlayImage.setVisibility(show ? View.VISIBLE : View.GONE);
            fragment.overlayImage.setBackgroundResource(resId);
        }
    }

    /**
     * Handles D-pad input for the video view and the operation buttons. Only key-down events are
     * acted on. It returns true only for the back cases it consumes, so default focus movement
     * still happens for the other keys.
     */
    public static class KeyListener implements View.OnKeyListener
    {
        public VodDetailFragment fragment;

        public KeyListener(VodDetailFragment detailFragment) {
            fragment = detailFragment;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP || null == fragment)
            {
                return false;
            }
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    switch (v.getId())
                    {
                        case R.id.video_view:
                            // toggle play/pause
                            if (fragment.isPrepared)
                            {
                                if (fragment.videoView.isPlaying())
                                {
                                    fragment.videoView.pause();
                                    setOverlayIcon(fragment, true, R.drawable.ic_liv_stop);
                                }
                                else
                                {
                                    fragment.videoView.start();
                                    setOverlayIcon(fragment, false, 0);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    switch (v.getId())
                    {
                        case R.id.details_op_fulls:
                        case R.id.details_op_juji:
                        case R.id.details_op_fav:
                        case R.id.details_op_4_3:
                        case R.id.details_op_16_9:
                            // Down from an operation button enters the page row only when pages
                            // exist. Blocking the button row's descendants keeps focus from
                            // jumping back there while the row is active.
                            int itemCount = fragment.pageAdapter.getItemCount();
                            if (itemCount > 0)
                            {
                                LanguageUtils.setViewFocus(fragment.opLayout, false, false);
                                fragment.opLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                                LanguageUtils.setViewFocus(fragment.upListRoot, true, false);
                                LanguageUtils.setViewFocus(fragment.upRecycler, true, true);

                                {
                                    int focusPos = fragment.pageAdapter.selectedIndex;
                                    int clickPos = fragment.movie.getPlayPos();

                                    // With no page selected yet, the playing episode's page is
                                    // used. For example, playPos 45 gives page 1.
                                    int page = focusPos == RecyclerView.NO_POSITION ? clickPos / 40 : focusPos;

                                    fragment.pageAdapter.highlightPage(page);

                                    // The row's descendants are opened to focus only in a post,
                                    // after the focus change above. Then the row scrolls to the
                                    // selected page.
                                    fragment.upRecycler.post(() ->
                                    {
                                        fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                                        fragment.pageAdapter.scrollToPage(fragment.pageAdapter.selectedIndex);
                                    });
                                }
                            }
                            break;
                        default:
                            fragment.contentRoot.isShown();
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    switch (v.getId())
                    {
                        case R.id.video_view:
                            // The pending hide is cancelled on every press. The first press only
                            // shows the controls and starts the refresh. Later presses step back
                            // 30 s, capped at 0, and arm a 500 ms seek, so quick presses end in a
                            // single seek. For example, 20000 becomes 0.
                            Utils.removeMsg(fragment.handler, 40);

                            if (fragment.videoCtrlRoot.isShown())
                            {
                                Utils.removeMsg(fragment.handler, 39);
                                Utils.removeMsg(fragment.handler, 38);

                                fragment.currentPos = fragment.currentPos - fragment.seekStepMs;
                                if (fragment.currentPos < 0)
                                {
                                    fragment.currentPos = 0;
                                }

                                showSeekProgress(fragment, fragment.currentPos);

                                Utils.sendMsg(fragment.handler, 39, 500L);

                                setOverlayIcon(fragment, true, R.drawable.ic_liv_left);
                            }
                            else
                            {
                                fragment.videoCtrlRoot.setVisibility(View.VISIBLE);
                                updateSeekBar(fragment);
                                fragment.currentPos = fragment.videoView.getCurrentPosition();

                                Utils.sendMsg(fragment.handler, 38, 1000L);
                            }

                            // The controls hide 5 s after the last arrow press.
                            Utils.sendMsg(fragment.handler, 40, 5000L);
                            break;
                        default:
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    switch (v.getId())
                    {
                        case R.id.video_view:
                            Utils.removeMsg(fragment.handler, 40);

                            if (fragment.videoCtrlRoot.isShown())
                            {
                                Utils.removeMsg(fragment.handler, 39);
                                Utils.removeMsg(fragment.handler, 38);

                                // Capped at durationMs. Case 39 then pulls a target at the very
                                // end back by 30 s before seeking.
                                fragment.currentPos = fragment.currentPos + fragment.seekStepMs;
                                if (fragment.currentPos > fragment.durationMs)
                                    fragment.currentPos = fragment.durationMs;

                                showSeekProgress(fragment, fragment.currentPos);

                                Utils.sendMsg(fragment.handler, 39, 500L);

                                setOverlayIcon(fragment, true, R.drawable.ic_liv_right);
                            }
                            else
                            {
                                fragment.videoCtrlRoot.setVisibility(View.VISIBLE);
                                updateSeekBar(fragment);
                                fragment.currentPos = fragment.videoView.getCurrentPosition();

                                Utils.sendMsg(fragment.handler, 38, 1000L);
                            }

                            Utils.sendMsg(fragment.handler, 40, 5000L);
                            break;
                        default:
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    switch (v.getId())
                    {
                        case R.id.video_view:
                            // Back first hides the control bar, then leaves fullscreen. Only when
                            // neither applies does it return false, so the key falls through to
                            // the usual back handling.
                            if (fragment.videoCtrlRoot.isShown())
                            {
                                Utils.sendMsg(fragment.handler, 40);
                                return true;
                            }

                            if (!fragment.contentRoot.isShown())
                            {
                                setFullscreen(fragment, false);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Handles clicks on the operation buttons. Clicks on the episode button reach the default
     * branch and do nothing; its work happens in FocusListener when it gains focus.
     */
    public static class ClickListener implements View.OnClickListener
    {
        public VodDetailFragment fragment;

        public ClickListener(VodDetailFragment detailFragment)
        {
            fragment = detailFragment;
        }

        @Override
        public void onClick(View v)
        {
            if (null == fragment)
            {
                return;
            }
            switch (v.getId())
            {
                case R.id.details_op_play:
                    // Once prepared, play only enlarges the player. Before that, it requests the
                    // url of the current episode.
                    if (fragment.isPrepared)
                    {
                        setFullscreen(fragment, true);
                    }
                    else
                    {
                        play(fragment.getContext(), fragment.movie, fragment.movieDetail, fragment.handler);
                    }
                    break;
                case R.id.details_op_fulls:
                    if (fragment.isPrepared)
                    {
                        setFullscreen(fragment, true);
                    }
                    break;
                case R.id.details_op_fav:
                {
                    // Only toggles the local state and label. execExDestroy writes a change.
                    if (null != fragment.movieDetail)
                    {
                        // update fav state
                        fragment.isFav = !fragment.isFav;

                        fragment.favButton.setText(fragment.getString(fragment.isFav ? R.string.vod_unfav : R.string.vod_fav));
                    }
                }
                break;
                case R.id.details_op_16_9:

                    // The 16:9 button maps to mode 4 and the 4:3 button to mode 5.
                    fragment.setResolution(4);
                    break;
                case R.id.details_op_4_3:

                    fragment.setResolution(5);
                    break;
                default:
                    break;
            }
        }
    }

    // 4 is the 16:9 mode, 5 the 4:3 mode
    public void setResolution(int resolution)
    {
        // Any value other than 4 or 5 is treated as 4. The choice is applied to the player if
        // present and saved under the app_resolution key, which onCreateView reads back.
        if (resolution != 5 && resolution != 4)
        {
            resolution = 4;
        }
        if (null != this.videoView)
        {
            this.videoView.setAspectRatio(resolution);
        }

        AppAdapter.getInstance().saveInt(getString(R.string.app_resolution), resolution);
    }

    /**
     * Records each focused operation button. Focusing the episode button swaps the overview for
     * the page and episode lists, and focusing play swaps them back.
     */
    public static class FocusListener implements View.OnFocusChangeListener
    {

        public VodDetailFragment fragment;

        public FocusListener(VodDetailFragment detailFragment)
        {
            fragment = detailFragment;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (null == fragment)
            {
                return;
            }
            int id = v.getId();
            if (hasFocus)
            {
                fragment.focusedView = v;
                switch (id)
                {
                    case R.id.details_op_juji:
                        // 简介
                        if (fragment.overviewLayout.isShown())
                        {
                            // The overview and the lists share one area, so only one of them is
                            // shown at a time.
                            fragment.overviewLayout.setVisibility(View.GONE);
                        }

                        if (!fragment.rvRootLayout.isShown())
                        {
                            int playIndex = fragment.movie.getPlayPos();
                            // NO_POSITION is kept as it is; otherwise the episode index becomes
                            // its page of 40. For example, 45 gives page 1.
                            int playPos = playIndex == RecyclerView.NO_POSITION ? playIndex : playIndex / 40;
                            fragment.pageAdapter.setCurrentPage(playPos);
                            fragment.pageAdapter.highlightPage(RecyclerView.NO_POSITION);

                            {
                                fragment.rvRootLayout.setVisibility(View.VISIBLE);

                                final PageAdapter pageAdapter = fragment.pageAdapter;
                                // Page titles come from the loaded detail. If there are none, the
                                // page row is empty (itemCount 0).
                                final List<String> pageTitles = fragment.movieDetail.getPageTitles();

                                pageAdapter.focusHolder = null;
                                pageAdapter.currentHolder = null;
                                pageAdapter.pageTitles = pageTitles;
                                pageAdapter.itemCount = pageTitles == null ? 0 : pageTitles.size();
                                pageAdapter.notifyDataSetChanged();
                                if (null != fragment.pageItemListener)
                                    fragment.pageItemListener.onItemSelected(null, playPos > 0 ? playPos : 0);
                            }
                        }
                        break;
                    case R.id.details_op_play:
                        if (fragment.rvRootLayout.isShown())
                            fragment.rvRootLayout.setVisibility(View.GONE);

                        if (!fragment.overviewLayout.isShown())
                        {
                            fragment.overviewLayout.setVisibility(View.VISIBLE);
                            // Posted so the play button takes focus after the overview becomes
                            // visible.
                            fragment.playButton.post(() -> LanguageUtils.setViewFocus(fragment.playButton, true, true));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Receives token callbacks from ActManager after onStart registers it, and onStart also calls
     * it directly. It applies fresh request headers to the player and, after a restart, replays
     * the episode once.
     */
    public static class TokenListener extends OnSimpleActListener
    {
        public VodDetailFragment fragment;

        public TokenListener(VodDetailFragment detailFragment)
        {
            fragment = detailFragment;
        }

        @Override
        public void onToken()
        {
            if (null != fragment)
            {
                ActManager manager = fragment.tokenManager;

                if (null != manager)
                {
                    // If the manager cannot build headers yet, the callback does nothing and waits
                    // for the next token.
                    Map<String, String> headers = manager.buildInnerHeaders(fragment.getContext(), true);

                    if (null == headers)
                    {
                        return;
                    }

                    if (null != fragment.videoView)
                    {
                        fragment.videoView.setHeaders(headers);
                    }

                    // play again once the token is there
                    if (fragment.isFavAtStart)
                    {
                        // Replays only when the detail has already loaded. The flag is cleared
                        // first, so later tokens do not cause further replays.
                        if (null != fragment.movieDetail)
                        {
                            fragment.isFavAtStart = false;
                            Utils.sendMsg(fragment.handler, 51);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends every touch on the video to a GestureDetectorCompat. It always returns true, so the
     * view keeps receiving the whole gesture whatever the detector reports.
     */
    public static class TouchListener implements View.OnTouchListener {

        public VodDetailFragment fragment;
        /**
         * Built with the fragment's activity at construction time, which happens in onCreate.
         */
        public GestureDetectorCompat gestureHelper;

        public TouchListener(VodDetailFragment detailFragment)
        {
            fragment = detailFragment;
            final GestureListener adapter = new GestureListener(fragment);
            gestureHelper = new GestureDetectorCompat(detailFragment.getActivity(), adapter);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean ret = gestureHelper.onTouchEvent(event);

            MLog.d(TAG, "onTouch " + ret);

            return true;
        }
    }

    /**
     * Turns touch gestures into seeking and play/pause. A horizontal drag maps screen width to 0
     * to 100 percent of the duration, and a tap toggles playback.
     */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public VodDetailFragment fragment;

        /**
         * Last drag result as a percentage. It becomes the next drag's base when the duration is
         * unknown.
         */
        public int progress;

        public GestureListener(VodDetailFragment detailFragment)
        {
            fragment = detailFragment;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch cancels any pending seek and refresh, takes a new drag base, resets
            // the scroll mode and restarts the refresh and the 5 s hide.
            if (null != fragment && fragment.isPrepared)
            {
                Utils.removeMsg(fragment.handler, 39);
                Utils.removeMsg(fragment.handler, 38);

                MLog.d(TAG, "onDown " + fragment.seekBase + " old");
                if (!fragment.useVideoProgress)
                {
                    fragment.seekBase = progress;
                }
                else
                {
                    // Computed in long arithmetic because position times 100 would overflow int
                    // once the position passes about 21.4 million ms. For example, 150000 of
                    // 600000 gives a base of 25.
                    fragment.seekBase = (int) (fragment.videoView.getCurrentPosition() * 100L / fragment.durationMs);
                }

                MLog.d(TAG, "onDown " + fragment.seekBase + " new");

                fragment.scrollMode = GESTURE_MODEL_DISABLE;

                Utils.sendMsg(fragment.handler, 38, 1000L);

                Utils.sendMsg(fragment.handler, 40, 5000L);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));
            if (null != fragment && fragment.isPrepared)
            {
                switch (fragment.scrollMode)
                {
                    case GESTURE_MODEL_DISABLE:
                        // Vertical movement never seeks. Seek mode starts only when the horizontal
                        // distance of a single scroll event beats the vertical distance by more
                        // than scrollSlop.
                        float deltaX = Math.abs(distanceX) - Math.abs(distanceY);
                        if (deltaX > fragment.scrollSlop)
                        {
                            // seek
                            fragment.scrollMode = GESTURE_MODEL_SEEK;
                            Utils.removeMsg(fragment.handler, 40);
                            Utils.removeMsg(fragment.handler, 39);

                            // update and show ui
                            if (!fragment.videoCtrlRoot.isShown())
                            {
                                // show after update
                                fragment.videoCtrlRoot.setVisibility(View.VISIBLE);

                                // Shows the control bar with the live position before the drag
                                // starts moving it.
                                updateSeekBar(fragment);
                                Utils.sendMsg(fragment.handler, 38, 1000L);
                            }

                            Utils.sendMsg(fragment.handler, 40, 5000L);
                        }
                        break;
                    case GESTURE_MODEL_SEEK:
                        // seek to progress by scroll
                        float realX = e2.getX() - e1.getX();
                        // Every drag step cancels the pending hide, seek and refresh, so only the
                        // last step's seek and hide remain scheduled.
                        Utils.removeMsg(fragment.handler, 40);
                        Utils.removeMsg(fragment.handler, 39);
                        Utils.removeMsg(fragment.handler, 38);

                        // The drag distance from the gesture's start is measured as a share of
                        // screen width and added to the base. For example, a width of 1920 and
                        // +480 px from base 25 gives 50, which is then capped to the range 0 to
                        // 100.
                        progress = (int) (realX / fragment.screenWidth * 100.0f + fragment.seekBase);

                        if (progress > 100L) {
                            progress = 100;
                        } else if (progress < 0) {
                            progress = 0;
                        }

                        // Long arithmetic again. For example, 600000 ms at 50 percent gives
                        // 300000.
                        fragment.currentPos = (int) ((long) fragment.durationMs * progress / 100L);
                        showSeekProgress(fragment, fragment.currentPos);

                        // Arms a 500 ms message 39. Case 39 seeks to fragment.currentPos, so only
                        // the target at the moment the user pauses is used.
                        Utils.sendMsgArg12(fragment.handler, fragment.currentPos, progress, 39, 500L);

                        // The arrow icon shows the direction relative to where the drag began, not
                        // relative to the last step.
                        setOverlayIcon(fragment, true, realX > 0 ? R.drawable.ic_liv_right : R.drawable.ic_liv_left);

                        Utils.sendMsg(fragment.handler, 40, 5000L);
                        break;
                    default:
                        break;
                }
            }
            return true;
        }

        /**
         * A tap on a prepared player toggles play/pause. It always returns true, consuming the
         * tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) //完成一次轻击
        {
            if (null != fragment)
            {
                if (null == fragment || !fragment.isPrepared)
                {
                    return true;
                }
                if (fragment.videoView.isPlaying())
                {
                    fragment.videoView.pause();
                    setOverlayIcon(fragment, true, R.drawable.ic_liv_stop);
                }
                else
                {
                    fragment.videoView.start();
                    setOverlayIcon(fragment, false, 0);
                }
            }

            return true;
        }
    }

    /**
     * Reacts to the page row. Selecting a different page reloads the episode grid with that page's
     * range, and up or down moves focus between the grid, the page row and the buttons.
     */
    public static class PageItemListener implements ItemEventListener
    {

        public VodDetailFragment fragment;

        public PageItemListener(VodDetailFragment detailFragment) {
            fragment = detailFragment;
        }

        @Override
        public void onItemSelected(View view, int position)
        {
            if (null == fragment)
            {
                return;
            }
            {
                // Reselecting the page that is already selected leaves the grid as it is.
                if (position != fragment.pageAdapter.selectedIndex)// 翻
                {
                    fragment.pageAdapter.highlightPage(position);


                    int clickPos = fragment.movie.getPlayPos();
                    // The range is clipped to the number of urls. For example, with 95 episodes
                    // page 2 covers 80 to 95, which is 15 cells.
                    int start = position * 40;
                    int end = start + 40;

                    int playUrlNum = fragment.movieDetail.getPlayUrlNum();
                    if (end > playUrlNum)// 结尾不够40个
                    {
                        end = playUrlNum;
                    }
                    // The playing episode is marked only when it falls inside this page. Otherwise
                    // no cell is marked as playing and the selection starts at cell 0.
                    if (start > clickPos || clickPos >= end)
                    {
                        clickPos = RecyclerView.NO_POSITION;
                    }

                    // load the episodes of this page
                    JujiAdapter episodeAdapter = fragment.episodeAdapter;
                    MLog.d("q", String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b", start, end, clickPos, false));
                    episodeAdapter.currentHolder = null;
                    episodeAdapter.focusedHolder = null;
                    episodeAdapter.startIndex = start;
                    episodeAdapter.endIndex = end;
                    episodeAdapter.itemCount = end - start;
                    // The in-page selection is the playing episode's offset, for example 85 gives
                    // 5, or 0 when it is on another page.
                    episodeAdapter.selectedIndex = clickPos == RecyclerView.NO_POSITION ? 0 : clickPos % 40;
                    episodeAdapter.playIndex = clickPos;
                    episodeAdapter.notifyDataSetChanged();
                    // Posted to the grid's host view so that scrolling happens after the data
                    // change has been applied.
                    episodeAdapter.host.post(new JujiScrollTask(episodeAdapter, false, clickPos));
                }
            }
        }

        @Override
        public void onItemClick(View v, int position) {

        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if (null == fragment)
            {
                return;
            }
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down leaves the page row for the episode grid. The row's descendants are
                    // blocked so focus cannot return to it without an explicit move.
                    LanguageUtils.setViewFocus(fragment.upListRoot, false, false);
                    LanguageUtils.setViewFocus(fragment.upRecycler, false, false);

                    fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    LanguageUtils.setViewFocus(fragment.downListRoot, true, false);
                    LanguageUtils.setViewFocus(fragment.downRecycler, true, true);

                    fragment.downRecycler.post(() ->
                    {
                        fragment.downListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                        // Runs in a post after the grid is opened to focus, and focuses the last
                        // selected in-page cell.
                        fragment.episodeAdapter.focusItem(fragment.episodeAdapter.selectedIndex);
                    });
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    LanguageUtils.setViewFocus(fragment.upListRoot, false, false);
                    LanguageUtils.setViewFocus(fragment.upRecycler, false, false);

                    fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    // Up returns to the operation buttons, falling back to the episode button when
                    // no button has had focus yet.
                    LanguageUtils.setViewFocus(fragment.opLayout, true, false);
                    fragment.opLayout.post(() -> {
                        if (null == fragment.focusedView)
                        {
                            fragment.focusedView = fragment.episodeButton;
                        }
                        fragment.opLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        LanguageUtils.setViewFocus(fragment.focusedView, true, true);
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void release()
        {
            // Called from execExDestroy. Once the reference is gone, every callback returns early.
            fragment = null;
        }
    }

    /**
     * Reacts to the episode grid. It tracks the selected cell, plays the clicked episode or goes
     * fullscreen if that episode is already playing, and sends the first row's up key back to the
     * page row.
     */
    public static class EpisodeItemListener implements ItemEventListener
    {

        public VodDetailFragment fragment;

        public EpisodeItemListener(VodDetailFragment detailFragment) {
            fragment = detailFragment;
        }

        @Override
        public void onItemSelected(View view, int position)
        {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if (null == fragment)
            {
                return;
            }
            // The in-page index is kept so that returning to the grid focuses the same cell.
            fragment.episodeAdapter.selectedIndex = position;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (null == fragment)
            {
                return;
            }
            // Turns the grid position into a global index. For example, startIndex 40 and position
            // 3 give episode 43.
            int currentIndex = fragment.episodeAdapter.startIndex + position;
            // Clicking the episode that is already playing and prepared only enlarges the player;
            // nothing is reloaded.
            if (currentIndex == fragment.movie.getPlayPos() && fragment.isPrepared)
            {
                setFullscreen(fragment, true);
                return;
            }

            int currentPage = currentIndex / 40;

            {
                fragment.movie.setPlayPos(currentIndex);

                PageAdapter pageAdapter = fragment.pageAdapter;
                // Keeps the page row in step with the new episode. For example, episode 43 makes
                // page 1 current and resets the old page title to white.
                if (pageAdapter.currentPage != currentPage)
                {
                    if (null != pageAdapter.currentHolder)
                    {
                        pageAdapter.currentHolder.titleView.setTextColor(Color.WHITE);//上次已选
                    }
                    pageAdapter.setCurrentPage(currentPage);
                }

                {
                    JujiAdapter episodeAdapter = fragment.episodeAdapter;
                    episodeAdapter.resetSelection();
                    episodeAdapter.selectItem(currentIndex);
                }
            }

            // Requests the new episode's url. Case 35 then starts it from its stored progress.
            play(fragment.getContext(), fragment.movie, fragment.movieDetail, fragment.handler);
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {

            if (null == fragment)
            {
                return;
            }
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // only from the first row
                    if (position < fragment.columnCount)
                    {
                        // Up leaves the grid only from the first row, positions 0 to 9, for the
                        // page row. From lower rows it falls through to normal grid movement.
                        LanguageUtils.setViewFocus(fragment.downListRoot, false, false);
                        LanguageUtils.setViewFocus(fragment.downRecycler, false, false);

                        fragment.downListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        LanguageUtils.setViewFocus(fragment.upListRoot, true, false);
                        LanguageUtils.setViewFocus(fragment.upRecycler, true, true);

                        fragment.opLayout.post(() ->
                        {
                            fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                            fragment.pageAdapter.scrollToPage(fragment.pageAdapter.selectedIndex);
                        });
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void release()
        {
            fragment = null;
        }
    }

    /**
     * Builds everything that does not need views: host url, handler, listeners and adapters. The
     * movie is read from the arguments; without it the movie stays null and no detail is
     * requested.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        hostUrl = getString(R.string.cr_vod_host);

        handler = new MessageHandler(this);
        screenWidth = Utils.getScreenWidth();

        clickListener = new ClickListener(this);
        focusListener = new FocusListener(this);
        keyListener = new KeyListener(this);
        touchListener = new TouchListener(this);

        pageItemListener = new PageItemListener(this);
        episodeItemListener = new EpisodeItemListener(this);

        Bundle bundle = getArguments();
        if (null != bundle)
        {
            movie = bundle.getParcelable(getString(R.string.load_datas));
        }

        pageAdapter = new PageAdapter(getContext());
        episodeAdapter = new JujiAdapter(getContext());

        // The adapters' item listeners are registered here and removed again in execExDestroy.
        pageAdapter.addRvItemListener(pageItemListener);
        episodeAdapter.addRvItemListener(episodeItemListener);

        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);

        tokenManager = ActManager.getInstance();
    }

    /**
     * The inflated tree is kept in rootView and reused. When the view is created again, nothing is
     * inflated, rebound or fetched a second time.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        MLog.d(TAG, "onCreateView " + rootView);

        if (null == rootView)
        {
            activity = getActivity();

            rootView = (ViewGroup) inflater.inflate(R.layout.cr_vod_detail_page, container, false);

            {
                titleView = rootView.findViewById(R.id.movie_title_v);
                seekBar = rootView.findViewById(R.id.ui_seekbar);
                totalTimeView = rootView.findViewById(R.id.total_time_v);
                speedView = rootView.findViewById(R.id.speed_v);

                smallImage = rootView.findViewById(R.id.details_small_img);

                overlayImage = rootView.findViewById(R.id.oper_status);

                mainTitleView = rootView.findViewById(R.id.details_main_title);
                directorView = rootView.findViewById(R.id.details_dy);
                actorView = rootView.findViewById(R.id.details_yy);
                overviewView = rootView.findViewById(R.id.details_overview_text);

                upRecycler = rootView.findViewById(R.id.details_list_up);
                downRecycler = rootView.findViewById(R.id.details_list_down);

                playButton = rootView.findViewById(R.id.details_op_play);
                favButton = rootView.findViewById(R.id.details_op_fav);
                fullscreenButton = rootView.findViewById(R.id.details_op_fulls);
                episodeButton = rootView.findViewById(R.id.details_op_juji);

                opLayout = rootView.findViewById(R.id.details_op_root);

                playRoot = rootView.findViewById(R.id.detail_page_play_root_v);
                loadLayout = rootView.findViewById(R.id.detail_load_root_v);
                contentRoot = rootView.findViewById(R.id.detail_page_content_root_v);
                videoCtrlRoot = rootView.findViewById(R.id.detail_video_ctrl_root_v);

                loadSpeedView = rootView.findViewById(R.id.detail_load_speed_v);
                tipsView = rootView.findViewById(R.id.detail_play_tips_v);
                overlayImage = rootView.findViewById(R.id.detail_op_v);

                scrollRoot = rootView.findViewById(R.id.scroll_root);
                marqueeView = rootView.findViewById(R.id.scroll_tv);

                button4x3 = rootView.findViewById(R.id.details_op_4_3);
                button16x9 = rootView.findViewById(R.id.details_op_16_9);

                playButton.setOnClickListener(clickListener);
                episodeButton.setOnClickListener(clickListener);
                favButton.setOnClickListener(clickListener);
                fullscreenButton.setOnClickListener(clickListener);
                button4x3.setOnClickListener(clickListener);
                button16x9.setOnClickListener(clickListener);

                playButton.setOnKeyListener(keyListener);
                episodeButton.setOnKeyListener(keyListener);
                favButton.setOnKeyListener(keyListener);
                fullscreenButton.setOnKeyListener(keyListener);
                button4x3.setOnKeyListener(keyListener);
                button16x9.setOnKeyListener(keyListener);

                // Only these four buttons report focus. The aspect buttons never change
                // focusedView or the overview and list area.
                playButton.setOnFocusChangeListener(focusListener);
                episodeButton.setOnFocusChangeListener(focusListener);
                favButton.setOnFocusChangeListener(focusListener);
                fullscreenButton.setOnFocusChangeListener(focusListener);

                upListRoot = rootView.findViewById(R.id.details_list_root_up_v);
                downListRoot = rootView.findViewById(R.id.details_list_root_down_v);
                overviewLayout = rootView.findViewById(R.id.details_overview);
                rvRootLayout = rootView.findViewById(R.id.details_rv_root);

                videoView = rootView.findViewById(R.id.video_view);

                // The player's prepared, info, error and completion callbacks connect playback to
                // the handler's message flow.
                videoView.setOnCompletionListener(completionListener);
                videoView.setOnPreparedListener(preparedListener);
                videoView.setOnInfoListener(infoListener);
                videoView.setOnErrorListener(errorListener);
                videoView.setOnKeyListener(keyListener);
                videoView.setOnTouchListener(touchListener);

                AppAdapter appAdapter = AppAdapter.getInstance();
                String resolutionKey = AppMain.res().getString(R.string.app_resolution);
                // Reads the stored aspect mode. Anything other than 4 or 5, such as a value never
                // saved, is replaced by 4 and written back.
                int resolution = appAdapter.getInt(resolutionKey);

                if (resolution != 5 && resolution != 4)
                {
                    appAdapter.saveInt(resolutionKey, 4);
                    resolution = 4;
                }

                videoView.setAspectRatio(resolution);
            }

            {
                upRecycler.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
                upRecycler.setAdapter(pageAdapter);
                upRecycler.addItemDecoration(new ListSpaceDecoration(getContext()));

                // Ten columns, with columnCount assigned inline so the spacing decoration and the
                // first-row check use the same number.
                downRecycler.setLayoutManager(new GridLayoutManager(activity, columnCount = 10));
                downRecycler.setAdapter(episodeAdapter);
                downRecycler.addItemDecoration(new GridSpacingDecoration(getContext(), columnCount));
            }

            if (null != movie)
            {
                // cancel the previous detail request and load this movie's detail
                VodTaskManager recordManager = VodTaskManager.getInstance();
                // Clears and cancels any earlier detail scan before submitting a new one, so only
                // this movie's scan posts message 34 to this handler.
                if (null != recordManager.detailTask)
                {
                    recordManager.detailTask.clear();
                    recordManager.detailTask = null;
                }
                if (null != recordManager.detailFuture)
                {
                    recordManager.detailFuture.cancel(true);
                    recordManager.detailFuture = null;
                }
                recordManager.detailFuture = ActManager.getInstance().submitTask(
                        recordManager.detailTask = new VodTaskManager.DetailScanTask(recordManager, getContext(), movie, handler));
            }

        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MLog.d(TAG, "onResume");

        // The marquee is restarted on resume only if its container is visible. execExStop stops it
        // under the same check.
        if (null != scrollRoot && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE))
        {
            // The marquee restarts on resume only while its container is visible.
            if (null != marqueeView)
            {
                marqueeView.startScroll();
            }
        }
    }

    /**
     * isFavAtStart is read from the inherited stopped flag before super.onStart runs. The token
     * listener is created once and registered on every start. On a first start it runs at once to
     * set headers; after a stop, the replay waits for the manager's token callback.
     */
    @Override
    public void onStart() {
        this.isFavAtStart = stopped;

        super.onStart();

        MLog.d(TAG, "onStart");

        if (null == actListener)
        {
            actListener = new TokenListener(this);
        }

        if (null != tokenManager)
        {
            tokenManager.addActListener(actListener);
        }

        if (!isFavAtStart)
        {
            actListener.onToken();
        }
    }

    /**
     * The order matters here. The position is saved while the player and movieUrl still exist.
     * Then all pending messages, including the watchdog and the refresh, are dropped before the
     * player is stopped and released. movieUrl is cleared last, so a later start needs a new url.
     */
    @Override
    public void execExStop()
    {
        super.execExStop();

        MLog.d(TAG, "execExStop");

        VodTaskManager.getInstance().cancelSpeed();
        savePlayPosition();
        isPrepared = false;

        if (null != tokenManager)
        {
            tokenManager.delActListener(actListener);
        }

        if (null != handler)
        {
            // Removes every pending message, so no delayed seek, hide or retry can reach a player
            // that has been released.
            handler.removeCallbacksAndMessages(null);
        }

        if (null != videoView)
        {
            videoView.stopPlayback();
            videoView.releasePlayer();
        }

        if (null != scrollRoot && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE))
        {
            if (null != marqueeView)
            {
                marqueeView.stopScroll();
            }
        }

        movieUrl = null;
    }

    @Override
    public void execExDestroy()
    {
        // Tears down the fragment. It writes a favourite change, frees the player's headers and
        // config callback, and cuts the back-references of the handler, listeners and adapters so
        // that late callbacks find null and return.
        super.execExDestroy();

        MLog.d(TAG, "execExDestroy");

        EventBus.getInstance().unregister(this);

        // fav state changed on this page
        if (isFav != movie.getIsFav())
        {
            // The favourite is written only when it changed on this page. This line dereferences
            // movie, so movie must still be set here; it is cleared just below.
            VodTaskManager.getInstance().updateFavorite(getContext(), null, movie, isFav, true, null);
        }

        if (null != videoView)
        {
            if (null != videoView.mediaPlayer)
            {
                videoView.mediaPlayer.freeHeader();
            }

            if (null != videoView.playerConfig)
            {
                videoView.playerConfig.callback = null;
                videoView.playerConfig = null;
            }

            videoView = null;
        }

        movieUrl = null;
        movie = null;

        if (null != handler)
        {
            // Clearing the handler's fragment reference makes any message still queued return at
            // its null check.
            handler.fragment = null;
            handler = null;
        }

        if (null != clickListener)
        {
            clickListener.fragment = null;
            clickListener = null;
        }

        if (null != keyListener)
        {
            keyListener.fragment = null;
            keyListener = null;
        }

        if (null != pageAdapter)
        {
            pageAdapter.delRvItemListener(pageItemListener);
            if (null != pageAdapter.pageTitles)
            {
                pageAdapter.pageTitles.clear();
                pageAdapter.pageTitles = null;
            }
            pageAdapter.host = null;
            if (null != pageAdapter.listeners)
            {
                pageAdapter.listeners.clear();
                pageAdapter.listeners = null;
            }
            pageAdapter = null;
        }

        if (null != episodeAdapter)
        {
            episodeAdapter.delRvItemListener(episodeItemListener);
            episodeAdapter.host = null;
            if (null != episodeAdapter.listeners)
            {
                episodeAdapter.listeners.clear();
                episodeAdapter.listeners = null;
            }
            episodeAdapter = null;
        }

        if (null != pageItemListener)
        {
            pageItemListener.release();
            pageItemListener = null;
        }

        if (null != episodeItemListener)
        {
            episodeItemListener.release();
            episodeItemListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    /**
     * Stores the movie under the load_datas key, where onCreate reads it back.
     */
    public static VodDetailFragment newInstance(Context context, VODMovie movie)
    {
        VodDetailFragment fragment = new VodDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(context.getString(R.string.load_datas), movie);
        fragment.setArguments(bundle);
        return fragment;
    }

}
