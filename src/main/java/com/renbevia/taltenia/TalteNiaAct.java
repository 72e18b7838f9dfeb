/*
 * Runs a full-screen live TV player: a video view plus three pop-up windows for the channel list,
 * a center loading spinner and a bottom channel info bar. Player callbacks, ActManager activation
 * and speed callbacks, key presses, flings and taps rarely act directly; they post numbered
 * messages to one MessageHandler, often delayed, so playback and pop-up changes run in order on
 * the main thread. A ChalCatalog in liveHelper holds the shared selection state: kindId and
 * channelId for what is playing, defaultKindIndex and chalTarget for what the open list is
 * browsing, and chalCount for wrap-around. The listhide, bottomhide and centerhide flags record
 * which pop-ups are up and decide when the speed check starts or stops. onStopCleanup and
 * onDestroyCleanup detach listeners, cancel catalog scans and drop queued messages.
 */
package com.renbevia.taltenia;

import static com.rendara.utils.Utils.removeMsg;
import static com.rendara.utils.Utils.sendMsg;
import static com.utils.AppMain.res;
import static com.utils.AppMain.toSer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.flashTV51.R;
import com.vallarex.live.Chal;
import com.vallarex.live.ChalAdapter;
import com.vallarex.live.Kind;
import com.vallarex.live.KindAdapter;
import com.vallarex.live.ViewHolder;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.BaseActivity;
import com.utils.AppMain;

import app.databinding.layouts.BottomInfoBinding;
import app.databinding.layouts.BufferInfoBinding;
import app.databinding.layouts.ChannelListBinding;
import app.databinding.layouts.LoadingLayoutBinding;
import app.databinding.layouts.PlayerBinding;
import app.taltenia.listeners.LoginStubListener;
import app.taltenia.listeners.PopupDismissListener;
import app.live.ActManager;
import app.live.catalog.ChalCatalog;
import app.ui.dialog.PasswordDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TalteNiaAct extends BaseActivity implements  OnGestureListener, OnDoubleTapListener{
	public static final String TAG = TalteNiaAct.class.getSimpleName();

	/**
	 * Binding of the main layout, which holds the video view, the login stub and the status text;
	 * the other four bindings are inflated detached in onCreate and live inside PopupWindows.
	 */
	public PlayerBinding binding;
	public BufferInfoBinding centerLoadLayoutBinding;
	public BottomInfoBinding bottomLayoutBinding;
	public LoadingLayoutBinding loginLayoutBinding;
	public ChannelListBinding listLayoutBinding;

	/**
	 * Binding of the inflated login stub; message 13 hides its root once channels load, and
	 * message 14 writes an error tip into its load_text.
	 */
	public ViewDataBinding loginBind;
	public PopupWindow listWindow, centerWindow, bottomWindow;
	public AlertDialog dialog;

	/**
	 * Frame animation taken from the loading image; it is started and stopped together with the
	 * center window.
	 */
	public AnimationDrawable centerAnim;
	public PopupWindow scrollTextWindow;

	/**
	 * Cleared by message 9 when a play begins and set by the prepared and non-buffering info
	 * callbacks; message 15 reads it to decide whether to show the loading views again after the
	 * list closes.
	 */
	public boolean isPlaying;

	public AudioManager audioManager;
	public GestureDetectorCompat mDetector;

	public ActManager acter;
	public UsrInfo usrInfo;
	public AppAdapter appAdapter;
	public ChalAdapter chalAdapter;

	/**
	 * Pushes fresh request headers from ActManager into the video view, returning early if the
	 * manager, binding or view is missing or no headers can be built; if onStart flagged a replay
	 * and the catalog is loaded, it consumes the flag and posts the play message so playback
	 * resumes with the new headers.
	 */
	public static void refreshPlayInfo(TalteNiaAct activity){
		if(activity.acter == null || activity.binding == null || activity.binding.videoView == null){
            return;
        }
		Map<String, String> map = activity.acter.buildInnerHeaders(activity,true);
		if(map == null){
            return;
        }
		activity.binding.videoView.setHeaders(map);
		// needReplay is cleared before posting, so one replay is posted per onStart.
		if(activity.needReplay && activity.liveHelper.isLoaded()){
			activity.needReplay = false;
			sendMsg(activity.mHandler, 9);
		}
	}

	/**
	 * Built on the application context, so it needs no activity.
	 */
	public static void showToast(String info){
		View view = LayoutInflater.from(AppMain.ctx()).inflate(R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(info);
		// The offset comes from a dimension resource and pushes the toast down from the top center
		// of the screen.
		int yOffset = (int) res().getDimension(R.dimen.show_toast_yOffset);
		Toast toast = new Toast(AppMain.ctx());
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public PasswordDialog psDialog;
	/**
	 * psOk holds the latest password check result passed to handlePs.
	 */
	public boolean psOk, loadList;

	/**
	 * Copied from execStoped in onStart and consumed by refreshPlayInfo.
	 */
	public boolean needReplay;

	public ActListener mOnActListener;
	/**
	 * The only message code with a name; the rest are literal ints, labelled at their cases in
	 * MessageHandler.
	 */
	private static final int MSG_TOAST = 5;

	/**
	 * Relays ActManager callbacks to the activity; the activity reference is nulled in
	 * onDestroyCleanup, and every callback returns early once it is null.
	 */
	public static class ActListener extends OnSimpleActListener{
		public TalteNiaAct activity;

		public ActListener(TalteNiaAct obj){
			activity = obj;
		}

		@Override
		public void onAct(boolean state, String info) {
			if(activity == null) {
                return;
            }
			// On success the headers are refreshed, then the loaded flag is reset before any
			// running scan is cancelled, so isLoaded reports false until the new CatalogScanTask
			// finishes; the task and its future are kept on the catalog so cancelTasks can stop
			// them later.
			if(state){
				refreshPlayInfo(activity);

				ChalCatalog liveHelper = activity.liveHelper;
				liveHelper.loaded.set(false);
				liveHelper.cancelTasks();
				liveHelper.future = ActManager.getInstance().submitTask(liveHelper.task = new ChalCatalog.CatalogScanTask(liveHelper, true));
			}else{
				// On failure the info travels in a Bundle to message 27, which hands it back to
				// the caller and closes the activity.
				Bundle bundle = new Bundle();
				bundle.putString("INFO_KEY", info);
				sendMsg(activity.mHandler, bundle, 27);
			}
		}

		@Override
		public void onGetDataOver() {
			MLog.d(TAG, "onGetDataOver");
			// The if has no braces, so the whole inner if/else is its body and nothing runs when
			// the activity or catalog is gone.
			if(activity != null && activity.liveHelper != null)
				if(activity.liveHelper.isLoaded()){
					sendMsg(activity.mHandler, 13);
				}else{
					String infoTips = res().getString(R.string.list_err_tips, UsrInfo.Ins().getUsrMAC(), "-", "-");
					sendMsg(activity.mHandler, infoTips, 14);
				}
		}

		@Override
		public void onToken() {
           if(activity == null){
               return;
           }
			// A new token refreshes the headers; if nothing is playing but the catalog is loaded,
			// play is posted again.
			refreshPlayInfo(activity);

			if(!activity.binding.videoView.isPlaying() && activity.liveHelper.isLoaded()){
				sendMsg(activity.mHandler, 9);
			}
		}
	}

	public InfoListener mOnInfoListener;
	public static class InfoListener implements IMediaPlayer.OnInfoListener{

		public TalteNiaAct activity;

		public InfoListener(TalteNiaAct obj){
			activity = obj;
		}

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if(activity == null) {
                return false;
            }
			// Pending play, hide-loading and show-loading messages are dropped first so only the
			// state reported by this callback wins.
			removeMsg(activity.mHandler, 9);
			removeMsg(activity.mHandler, 17);
			removeMsg(activity.mHandler, 19);
			// Buffering start shows the spinner; any other info code is taken as playing and hides
			// it. Returning false leaves the event to the player.
			if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START){
				sendMsg(activity.mHandler, 19);
			}else{
				activity.isPlaying = true;
				sendMsg(activity.mHandler, 17);
			}
			return false;
		}
	}

	public PreparedListener mOnPreparedListener;
	public static class PreparedListener implements IMediaPlayer.OnPreparedListener{

		public TalteNiaAct activity;

		public PreparedListener(TalteNiaAct obj){
			activity = obj;
		}

		@Override
		public void onPrepared(IMediaPlayer mp) {
			if(activity == null) {
                return;
            }
			// Playback is marked started and pending play and host-switch retries are dropped;
			// message 11 then schedules the bottom bar to hide after 3 s, and 17 hides the
			// spinner.
			activity.isPlaying = true;
			removeMsg(activity.mHandler, 9);
			removeMsg(activity.mHandler, 10);
			sendMsg(activity.mHandler, 11);
			sendMsg(activity.mHandler, 17);
		}
	}

	public ErrorListener mOnErrorListener;
	public static class ErrorListener implements IMediaPlayer.OnErrorListener{
		public TalteNiaAct activity;

		public ErrorListener(TalteNiaAct obj){
			activity = obj;
		}

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			if(activity == null) {
                return false;
            }
			// Moves to the next data host and retries play after 3000 ms; message 9 prefixes
			// relative channel URLs with the current host, so those retries use the new host.
			HostUtil.Ins().switchNextDataHost();
			sendMsg(activity.mHandler, 9, 3000L);
			return false;
		}
	}

	public CompletionListener mOnCompletionListener;
	public static class CompletionListener implements IMediaPlayer.OnCompletionListener{

		public TalteNiaAct activity;

		public CompletionListener(TalteNiaAct obj){
			activity = obj;
		}

		@Override
		public void onCompletion(IMediaPlayer mp) {
			MLog.d(TAG, "onCompletion");
			// The stream ended, so the current channel is played again through message 9.
			if(activity != null)
				sendMsg(activity.mHandler, 9);
		}
	}

	/**
	 * Stores the password dialog result; on success it replays the activation callback with the
	 * current state, so an activated device goes on to refresh headers and scan the catalog while
	 * an inactive one ends through message 27.
	 */
	public void handlePs(boolean checkRet){
		psOk = checkRet;
		if(psOk){
			mOnActListener.onAct(acter.isActivated(), "");
		}
	}

	public SpeedListener mOnSpeedListener;
	public static class SpeedListener implements OnSpeedListener{
		public TalteNiaAct activity;
		public SpeedListener(TalteNiaAct obj){
			activity = obj;
		}

		@Override
		public void onSpeed(String info) {
			if(activity == null){
				return;
			}

			// Speed text is wrapped under the "speed" key for message 12, which updates the views
			// on the main thread.
			Bundle data = new Bundle();
			data.putString("speed", info);
			sendMsg(activity.mHandler, data, 12);
		}
	}

	@Override
	public void onBackPressed() {
        // runStopOnce and runDestroyOnce are called before super.onBackPressed, so they see the
        // activity before it begins to finish.
        runStopOnce();
        runDestroyOnce();

		super.onBackPressed();
	}


	/**
	 * Dispatches every numbered message; it is built in onCreate on the main thread, so Handler()
	 * binds it to that looper. Its activity reference is nulled in onDestroyCleanup after all
	 * queued messages are removed.
	 */
	public static class MessageHandler extends Handler{
		public TalteNiaAct activity;
		public MessageHandler(TalteNiaAct msgObj){
			activity = msgObj;
		}
		@Override
		public void handleMessage(Message msg) {
			MLog.d(TAG, "handleMessage " + msg.what);
			switch (msg.what) {
				case MSG_TOAST:
					showToast(msg.obj.toString());
					break;
				case 27: // activation failed: hand the info back to the caller
					Intent intent = new Intent();
					intent.putExtra("INFO_KEY", msg.getData().getString("INFO_KEY"));
					// The failure text goes back as the INFO_KEY extra with RESULT_OK;
					// onBackPressed then runs the cleanup helpers and finishes.
					activity.setResult(RESULT_OK, intent);
					activity.onBackPressed();
					break;
				case 9: // play the current channel
					// The speed check starts here only when both pop-ups are hidden, because
					// showing either pop-up starts it on its own.
					activity.isPlaying = false;
					if(activity.centerhide && activity.bottomhide){
						activity.acter.startSpeedCheck();
					}
					Chal currentLive = activity.liveHelper.selectChal();
					if(currentLive != null){
						sendMsg(activity.mHandler, 19);
						sendMsg(activity.mHandler, 18);
						// The channel name is saved under CUR-CHAL so message 15 can find the same
						// channel again after the list is rebuilt.
						AppAdapter.getInstance().saveStr("CUR-CHAL", currentLive.getName());

						String url = currentLive.getUrl();
						if(!TextUtils.isEmpty(url)){
							if(!url.startsWith("http")){
								url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
							}
							MLog.d(TAG, "startPlay " + url);
							activity.binding.videoView.setVideoPath(url);
							activity.binding.videoView.start();
						}
					}
					break;
				case 10: // switch data host and play again
					HostUtil.Ins().switchNextDataHost();
					sendMsg(activity.mHandler, 9);
					break;
				case 11: // player prepared
					activity.isPlaying = true;
					// The bottom bar hides 3 s after playback starts instead of waiting out the 10
					// s set by showBottomInfo.
					sendMsg(activity.mHandler, 16, 3000L);
					sendMsg(activity.mHandler, 17);
					break;
				case 12: // speed update
					String info = msg.getData().getString("speed");
					// Speed text is written only into pop-ups that are showing.
					if(!activity.bottomhide){
						activity.bottomLayoutBinding.speedText.setText(info);
					}
					if(!activity.centerhide){
						activity.centerLoadLayoutBinding.speedText.setText(info);
					}
					break;
				case 13: // channel data loaded
					// Playback starts only when the catalog is loaded and the device is activated;
					// the decoder is set by changeDec before the first play.
					if(activity.liveHelper.isLoaded() && ActManager.getInstance().isActivated()){
						if(activity.binding.loginStub.isInflated()){
                            activity.loginBind.getRoot().setVisibility(View.INVISIBLE);
                        }
						sendMsg(activity.mHandler, 22);
						activity.changeDec();
						activity.binding.videoView.setVisibility(View.VISIBLE);
						sendMsg(activity.mHandler, 9);
					}
					break;

				case 14: // channel list empty or unreadable: the tip takes the loading text's place
					activity.hideCenterLoading();
					((TextView) activity.loginBind.getRoot().findViewById(R.id.load_text)).setText(msg.obj.toString());
					break;
				case 15: // hide the channel list
					// Pending 15 messages are dropped so earlier delayed hides do not fire again
					// after this one.
					activity.listhide = true;
					activity.mHandler.removeMessages(15);
					activity.listWindow.dismiss();

					// A chalCount of 0 means no count has been set: kind 0 is chosen and the last
					// played channel is found by name; a Chal holding only the saved name is
					// looked up with indexOf, so the match rests on Chal.equals, and no match
					// falls back to index 0.
					if(activity.liveHelper.chalCount == 0){
						activity.liveHelper.kindId = 0;
						List<Chal> chals = activity.liveHelper.getChalsByKey(activity.liveHelper.getCurrentKindName());
						int count = chals.size();
						activity.liveHelper.chalCount = count;
						String curChal = AppAdapter.getInstance().getStr("CUR-CHAL");
						Chal target = new Chal();
						target.setName(curChal);
						int chalIndexTM = chals.indexOf(target);
						activity.liveHelper.channelId = chalIndexTM > -1 ? chalIndexTM : 0;
					}
					// The browsing position is reset to the playing one so the next open of the
					// list starts there.
					activity.liveHelper.chalTarget = activity.liveHelper.channelId;
					activity.liveHelper.defaultKindIndex = activity.liveHelper.kindId;

					MLog.d(TAG, "isPlaying = " + activity.isPlaying);
					// If nothing is playing yet, the spinner and bottom bar that the list had kept
					// hidden are shown again; showCenterLoading needs listhide to be true, which
					// was set above.
					if(!activity.isPlaying){
						sendMsg(activity.mHandler, 19);
						sendMsg(activity.mHandler, 18);
					}
					break;
                case 16: // hide the bottom info
                    // The speed check stops only if the spinner is also hidden, since either
                    // pop-up needs it.
                    if (activity.centerhide) {
                        activity.acter.stopSpeedCheck();
                    }
                    if (!activity.bottomhide) {
                        activity.bottomWindow.dismiss();
                    }
                    activity.bottomhide = true;
                    break;
				case 17: // hide the center loading
                    activity.hideCenterLoading();
					break;
				case 18: // show the bottom info
				    activity.showBottomInfo();
					break;
                case 19: // show the center loading
                    activity.showCenterLoading();
                    break;
				case 20: // jump to the channel number typed on the keypad
					// Resets the flag so the next digit opens a new 3 s window.
					activity.firstPressNumKey = true;
					int selected = -1;
					try{
						// Typed "12" gives index 11; empty, non-numeric or too-large input such as
						// "99999999999" throws, leaves -1 and leads to the error toast.
						selected = Integer.valueOf(activity.keyBuilder.toString()).intValue() - 1;
					}catch (Exception e){}
					int total = activity.liveHelper.total;
					// A valid number switches to kind 0, uses total as the channel count and saves
					// CUR-KIND before showing the bar and playing.
					if(selected >= 0 && selected < total){
						activity.liveHelper.chalCount = total;
						activity.liveHelper.kindId = 0;
						activity.liveHelper.defaultKindIndex = 0;
						AppAdapter.getInstance().saveStr("CUR-KIND", activity.liveHelper.getCurrentKindName());
						activity.liveHelper.channelId = selected;
						activity.liveHelper.chalTarget = selected;
						sendMsg(activity.mHandler, 18);
						sendMsg(activity.mHandler, 9);
					}else{
						showToast(res().getString(R.string.err_chal_id));
					}
					// Typed digits and the status text are cleared on both outcomes.
					activity.keyBuilder.setLength(0);
					activity.binding.statusText.setVisibility(View.GONE);
					break;
				case 21: // show the channel list
					// The list opens only once the catalog has loaded.
					if(activity.liveHelper.isLoaded()){
						activity.showList();
					}
					break;
				default:
					break;
			}
		}
	}

	public MessageHandler mHandler;

	/**
	 * true means hidden; all three pop-ups start hidden.
	 */
	public boolean listhide = true, bottomhide = true, centerhide = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the player is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The handler is created first because every listener made below posts to it.
		mHandler = new MessageHandler(this);

		acter = ActManager.getInstance();
		usrInfo = UsrInfo.Ins();
		appAdapter = AppAdapter.getInstance();

		mOnActListener = new ActListener(this);
		mOnSpeedListener = new SpeedListener(this);
		// A fresh catalog per activity; scans start only from ActListener.onAct.
		liveHelper = new ChalCatalog();

        LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());
		binding = DataBindingUtil.setContentView(this, R.layout.my_anim);

		// The inflate listener is set before inflate() so it is called for this inflation.
		binding.loginStub.setOnInflateListener(new LoginStubListener(this));
		binding.loginStub.getViewStub().inflate();

		listLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.list_layout, null, false);
		centerLoadLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.center_load_layout, null, false);
		bottomLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.bottom_layout, null, false);
		loginLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.login_layout, null, false);

		listWindow = new PopupWindow(listLayoutBinding.getRoot(), LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The list window is focusable so D-pad keys reach the kind and channel lists while it is
		// open.
		listWindow.setFocusable(true);
		listWindow.setTouchable(true);
		listWindow.setOutsideTouchable(false);
		listWindow.setBackgroundDrawable(new BitmapDrawable());
		listWindow.setOnDismissListener(new PopupDismissListener(this));

		// The center and bottom windows keep the default non-focusable state, so keys keep
		// reaching onKeyDown while they show.
		centerWindow = new PopupWindow(centerLoadLayoutBinding.getRoot(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerWindow.setTouchable(true);
		centerWindow.setOutsideTouchable(false);

		bottomWindow = new PopupWindow(bottomLayoutBinding.getRoot(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomWindow.setTouchable(true);
		bottomWindow.setOutsideTouchable(false);

		// Each player listener is kept in a field as well as registered on the view.
		binding.videoView.setOnPreparedListener(mOnPreparedListener = new PreparedListener(this));
		binding.videoView.setOnErrorListener(mOnErrorListener = new ErrorListener(this));
		binding.videoView.setOnInfoListener(mOnInfoListener = new InfoListener(this));
		binding.videoView.setOnCompletionListener(mOnCompletionListener = new CompletionListener(this));

		// The activity is both gesture and double-tap listener; onTouchEvent feeds every touch to
		// this detector.
		mDetector = new GestureDetectorCompat(TalteNiaAct.this, this);
		mDetector.setOnDoubleTapListener(this);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		centerLoadLayoutBinding.loadingImageView.setImageResource(R.drawable.load_img_rotate_flower);
		// The cast needs load_img_rotate_flower to be an animation-list drawable.
		centerAnim = (AnimationDrawable) centerLoadLayoutBinding.loadingImageView.getDrawable();

		listLayoutBinding.kindList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Reacts only while the kind list has focus, so selections set by code do not
				// reload the channel list.
				if(!listLayoutBinding.kindList.isFocused()){
					return;
				}
				if(liveHelper == null)
					return;
				// A new category resets the browse target to its first channel, sets kindTarget to
				// its size and shows its channels with a fresh adapter.
				if(position != liveHelper.defaultKindIndex){
					liveHelper.defaultKindIndex = position;
					liveHelper.chalTarget = 0;
					Kind kind = null;
					if(liveHelper.kinds != null && liveHelper.kindCount > 0){
						kind = liveHelper.kinds.get(position);
					}
					if(kind == null){
						return;
					}
					String kindName = kind.getName();
					List<Chal> chals = liveHelper.getChalsByKey(kindName);
					liveHelper.kindTarget = chals.size();
					chalAdapter = new ChalAdapter(chals);
					if(!TextUtils.isEmpty(kindName)){
						String curName;
						// In the decoder pseudo-category the check mark goes on the current
						// decoder (dec_index 0 is hw_dec, any other value sf_dec) instead of on
						// the playing channel.
						if(kindName.equals(res().getString(R.string.decoder))){
							int decIndex = appAdapter.getInt("dec_index");
							curName = decIndex == 0 ? res().getString(R.string.hw_dec) : res().getString(R.string.sf_dec);
						}else{
							curName = liveHelper.getCurrentChalName();
						}
						chalAdapter.setCurName(curName);
					}

					listLayoutBinding.channelList.setAdapter(chalAdapter);
				}
				// Every selection, changed or not, posts another hide of the list 10 s later.
				sendMsg(mHandler, 15, 10000L);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		listLayoutBinding.kindList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				String kind = holder.firstTextV.getText().toString().trim();
				// Clicking the pay_kind entry closes the list at once; any other entry loads its
				// channels as selection does.
				if(!TextUtils.isEmpty(kind) && kind.equals(res().getString(R.string.pay_kind))){
					sendMsg(mHandler, 15, 0L);
				}else{
					if(position != liveHelper.defaultKindIndex){
						liveHelper.defaultKindIndex = position;
					}
					String kindName = liveHelper.getDefaultKindName();
					List<Chal> chals = liveHelper.getChalsByKey(kindName);
					liveHelper.kindTarget = chals.size();
					listLayoutBinding.channelList.setAdapter(new ChalAdapter(chals));
					sendMsg(mHandler, 15, 10000L);
				}
			}
		});

		listLayoutBinding.kindList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				if(!liveHelper.isLoaded())
					return;
				sendMsg(mHandler, 15, 10000L);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				if(!liveHelper.isLoaded())
					return;
				sendMsg(mHandler, 15, 10000L);
			}
		});

		listLayoutBinding.kindList.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				// Only key-down events count; returning false lets the list still handle the key.
				if(action == KeyEvent.ACTION_UP)
					return false;
				sendMsg(mHandler, 15, 10000L);
				// D-pad right moves focus to the channel list if it has rows and swaps the two
				// selectors; the posted selection runs after layout and picks the playing channel
				// when browsing its kind, otherwise the browse target.
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
					if(listLayoutBinding.channelList.getChildCount() > 0){
						listLayoutBinding.kindList.setSelector(R.drawable.bg_live_epg_selected);
						listLayoutBinding.channelList.setSelector(R.drawable.ic_live_focus);
						listLayoutBinding.channelList.requestFocus();

						listLayoutBinding.channelList.post(new Runnable() {
							@Override
							public void run() {
								if(liveHelper.defaultKindIndex == liveHelper.kindId){
									listLayoutBinding.channelList.setSelection(liveHelper.channelId);
								}else{
									listLayoutBinding.channelList.setSelection(liveHelper.chalTarget);
								}
							}
						});
					}
				}
				return false;
			}
		});

		listLayoutBinding.channelList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				ViewHolder holder = (ViewHolder) view.getTag();
				String chalName = holder.firstTextV.getText().toString().trim();
				if(chalAdapter != null){
					chalAdapter.setCurName(chalName);
				}
				// Decoder entries toast the choice; if the clicked row differs from the saved
				// dec_index, the old row's mark is hidden, this row's is shown, the index is
				// saved, changeDec applies it and play restarts.
				if(chalName.contains(res().getString(R.string.hw_dec)) || chalName.contains(res().getString(R.string.sf_dec))){
					showToast(String.format(res().getString(R.string.change_dec), chalName));
					int decIndex = AppAdapter.getInstance().getInt("dec_index");
					if(decIndex != position){
						RelativeLayout layout = (RelativeLayout) listLayoutBinding.channelList.getChildAt(decIndex);
						if(layout != null){
							((ViewGroup) layout.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
						}
						holder.firstImgV.setVisibility(View.VISIBLE);

						AppAdapter.getInstance().saveInt("dec_index", position);

						changeDec();

						sendMsg(mHandler, 9);
					}
					MLog.d(TAG, "decIndex = "+ decIndex);
				}else{
					// For a normal channel, chalCount and channelId switch to the browsed kind,
					// play is posted only when the name differs from the playing one, and the kind
					// is committed and saved when it differs too.
					String kindName = liveHelper.getDefaultKindName();
					List<Chal> chals = liveHelper.getChalsByKey(kindName);
					liveHelper.chalCount = chals.size();
					// Row of the playing channel among the visible rows: at index 12 with first
					// visible row 8 it is row 4; when the playing channel is not in this kind,
					// indexOf gives -1, la is negative and no old mark is cleared.
					int la = chals.indexOf(liveHelper.currentChal.get()) - listLayoutBinding.channelList.getFirstVisiblePosition();

					liveHelper.channelId = position;

					if(!chals.get(position).getName().equals(liveHelper.getCurrentChalName())){
						if(la >= 0){
							RelativeLayout layout = (RelativeLayout) listLayoutBinding.channelList.getChildAt(la);
							if(layout != null){
								((ViewGroup) layout.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
							}
						}
						holder.firstImgV.setVisibility(View.VISIBLE);
						sendMsg(mHandler, 9, 0L);
					}
					if(liveHelper.defaultKindIndex != liveHelper.kindId){
						liveHelper.kindId = liveHelper.defaultKindIndex;
						AppAdapter.getInstance().saveStr("CUR-KIND", liveHelper.getCurrentKindName());
					}
				}
				// Any click closes the list at once.
				sendMsg(mHandler, 15);
			}
		});

		listLayoutBinding.channelList.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only focused selections update the browse target.
				if(!listLayoutBinding.channelList.isFocused())
					return;
				liveHelper.chalTarget = position;
				sendMsg(mHandler, 15, 10000L);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		listLayoutBinding.channelList.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				if(action == KeyEvent.ACTION_UP)
					return false;
				sendMsg(mHandler, 15, 10000L);
				// D-pad left returns focus to the kind list and, after layout, selects the kind
				// being browsed.
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					listLayoutBinding.channelList.setSelector(R.drawable.bg_live_epg_selected);
					listLayoutBinding.kindList.setSelector(R.drawable.ic_live_focus);
					listLayoutBinding.kindList.requestFocus();
					listLayoutBinding.kindList.post(new Runnable() {
						@Override
						public void run() {
							listLayoutBinding.kindList.setSelection(liveHelper.defaultKindIndex);
						}
					});

				}
				return false;
			}
        });

		listLayoutBinding.channelList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Run on the main thread, where the list and the catalog are read.
				mHandler.post(new FavTask(position));
				// Returning true consumes the long click so no item click follows it.
				sendMsg(mHandler, 15, 10000L);

				return true;
			}
		});

		listLayoutBinding.channelList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				if(!liveHelper.isLoaded())
					return;
				sendMsg(mHandler, 15, 10000L);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				if(!liveHelper.isLoaded())
					return;
				sendMsg(mHandler, 15, 10000L);
			}
		});

		if(acter != null){
			acter.addActListener(mOnActListener);
			acter.addSpeedListener(mOnSpeedListener);
		}

		psDialog = new PasswordDialog(this, R.style.PS_DIALOG_STYLE);
		// The password dialog cannot be cancelled; on dismiss it clears its own listener and the
		// field.
		psDialog.setCancelable(false);
		psDialog.setOnDismissListener(dialog -> {
            psDialog.setOnDismissListener(null);
            psDialog = null;
        });

		psDialog.show();
		// The layout is set after show() to make the dialog cover the screen.
		Window window = psDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onDestroyCleanup() {
        MLog.d(TAG, "execExDestroy");

		IMediaPlayer player = binding.videoView.mediaPlayer;
		if (player != null){
			player.freeHeader();
		}

		if(liveHelper != null){
			liveHelper.cancelTasks();

			if(liveHelper.chalsByKey != null){
				liveHelper.chalsByKey.clear();
				liveHelper.chalsByKey = null;
			}

			if(liveHelper.kinds != null){
				liveHelper.kinds.clear();
				liveHelper.kinds = null;
			}

			liveHelper.loaded = null;
			liveHelper.loaded = null;
			liveHelper.currentChal = null;
			liveHelper = null;
		}

		if(mOnActListener != null){
			mOnActListener.activity = null;
			mOnActListener = null;
		}

		if(mOnSpeedListener != null){
			mOnSpeedListener.activity = null;
			mOnSpeedListener = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.activity = null;
			mHandler = null;
		}

		acter = null;
		centerWindow = null;
	}

	public ChalCatalog liveHelper;
	/**
	 * Write lock held by FavTask while the favourite lists are changed.
	 */
	public ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	/**
	 * true until a digit arms the 3 s jump of message 20.
	 */
	public boolean firstPressNumKey = true;
	public StringBuilder keyBuilder = new StringBuilder();
	/**
	 * Fling thresholds: at least 50 px of vertical travel and a vertical speed above 10 px/s.
	 */
	public int verticalMinDistance = 50;
    public int minVelocity = 10;

	@Override
	public void onStopCleanup() {
		MLog.d(TAG, "execExStop");
		acter.delActListener(mOnActListener);
		acter.delSpeedListener(mOnSpeedListener);
		acter.stopSpeedCheck();
		mHandler.removeCallbacksAndMessages(null);
		hideCenterLoading();
		listhide = true;
		mHandler.removeMessages(15);
		listWindow.dismiss();
		binding.videoView.stopPlayback();
	}

    /**
     * The speed check stops only if the bottom bar is also hidden; the window is dismissed only
     * while showing, so repeated calls change nothing.
     */
    public final void hideCenterLoading() {
        if (bottomhide) {
            acter.stopSpeedCheck();
        }
        if (centerAnim.isRunning()) {
            centerAnim.stop();
        }
        if (!centerhide) {
            centerWindow.dismiss();
        }
        centerhide = true;
    }

    private void showCenterLoading() {
        MLog.d(TAG, "showCenter");
	    // Shows the spinner only while the list is hidden and the spinner is not already up, so
	    // repeated 19 messages do not stack windows.
	    if(listhide && centerhide){
            acter.startSpeedCheck();
            if (!centerAnim.isRunning()) {
                centerAnim.start();
            }
            if (centerhide) {
                centerWindow.showAtLocation(binding.getRoot(), Gravity.CENTER, 0, 0);
            }
            centerhide = false;
        }
	}
    public final void showList() {
		listWindow.setFocusable(true);
		listWindow.showAtLocation(binding.getRoot(), Gravity.LEFT, 0, 0);
		listhide = false;
		// Pending hides are dropped before a fresh 10 s hide is posted.
		mHandler.removeMessages(15);
		sendMsg(mHandler, 15, 10000L);

		listLayoutBinding.kindList.setSelector(R.drawable.bg_live_epg_selected);
		listLayoutBinding.channelList.setSelector(R.drawable.ic_live_focus);
		// Both adapters are rebuilt from the catalog on every open, with the playing channel
		// marked.
		KindAdapter kindAdapter = new KindAdapter();
		listLayoutBinding.kindList.setAdapter(kindAdapter);
		kindAdapter.setDatas(liveHelper.kinds);

		String kindName  = liveHelper.getCurrentKindName();
		List<Chal> chals = liveHelper.getChalsByKey(kindName);
		liveHelper.chalCount = chals.size();
		chalAdapter = new ChalAdapter(chals);
		chalAdapter.setCurName(liveHelper.getCurrentChalName());
		listLayoutBinding.channelList.setAdapter(chalAdapter);

		// Focus and selection are posted so they apply after the new adapter is laid out.
		listLayoutBinding.channelList.post(new Runnable() {
			@Override
			public void run() {
				listLayoutBinding.channelList.setFocusable(true);
				listLayoutBinding.channelList.setFocusableInTouchMode(true);
				listLayoutBinding.channelList.requestFocus();
				listLayoutBinding.channelList.setSelection(liveHelper.channelId);
			}
		});
	}

	// adds the channel to the favourites or removes it from them
	public class FavTask extends Thread{
		public int position = -1;

		public FavTask(int position){
			this.position = position;
		}
		@Override
		public void run() {
			// All catalog and favourites changes below happen while the write lock is held.
			readWriteLock.writeLock().lock();
			try {
				String kindName = liveHelper.getDefaultKindName();
				List<Chal> chals = liveHelper.getChalsByKey(liveHelper.getDefaultKindName());
				if(chals == null){
                    return;
                }
				// position is the long-clicked row of the browsed kind; its channel name is
				// toggled in the persisted FAV-LIST and the channel itself in the sc_tv kind's
				// list.
				final Chal tm = chals.get(position);

				List<String> favList = (List<String>) AppAdapter.getInstance().getObj("FAV-LIST");
				if(favList == null){
					favList = new ArrayList<String>();
				}

				Kind kind = new Kind();
				kind.setName(res().getString(R.string.sc_tv));
				// indexOf on a Kind carrying only the sc_tv name finds the favourites kind, or -1
				// when there are no kinds.
				int favKindIndex = liveHelper.kinds == null ? -1 : liveHelper.kinds.indexOf(kind);
				List<Chal> favChals = liveHelper.getChalsByKey(res().getString(R.string.sc_tv));

				boolean isNew = favList.indexOf(tm.getName()) < 0;
				if(isNew){
					favList.add(tm.getName());
					favChals.add(tm);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(toSer(tm.getName(), res().getString(R.string.fav_add)));
						}
					});
				}else{
					favList.remove(tm.getName());
					favChals.remove(tm);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(toSer(tm.getName(), res().getString(R.string.fav_del)));
						}
					});
				}

				AppAdapter.getInstance().saveObj("FAV-LIST", favList);

				int selKindIndex = liveHelper.defaultKindIndex;
				MLog.d(TAG, "AppMain.selKindIndex = " + selKindIndex );
				MLog.d(TAG, "favKindIndex = " + favKindIndex );
				List<Chal> chalList = favChals;
				int count = chalList.size();

				// When the favourites kind is being browsed, counts are refreshed and chalTarget
				// is clamped: with 3 left and target 5 it becomes 2, but any target below the
				// count, such as 1, becomes 0.
				if(selKindIndex == favKindIndex){
					liveHelper.chalCount = count;
					liveHelper.kindTarget = count ;
					if(liveHelper.chalTarget >= count && count != 0){
						liveHelper.chalTarget = count - 1 ;
					}else{
						liveHelper.chalTarget = 0;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!listhide){
								List<Chal> chals = liveHelper.getChalsByKey(liveHelper.getDefaultKindName());
								ChalAdapter channelAdapter = new ChalAdapter(chals);
								listLayoutBinding.channelList.setAdapter(channelAdapter);
								listLayoutBinding.channelList.post(new Runnable() {
									@Override
									public void run() {
										listLayoutBinding.channelList.setSelection(liveHelper.chalTarget);
									}
								});
								// When favourites become empty and the kind panel is showing,
								// focus moves back to the kind list and the channel list loses
								// focusability.
								if(liveHelper.kindTarget == 0 && listLayoutBinding.kindLayout.isShown()){
									listLayoutBinding.kindList.setSelector(R.drawable.ic_live_focus);

									listLayoutBinding.kindList.setFocusable(true);
									listLayoutBinding.kindList.setFocusableInTouchMode(true);
									listLayoutBinding.kindList.requestFocus();
									listLayoutBinding.kindList.post(new Runnable() {
										@Override
										public void run() {
											listLayoutBinding.kindList.setSelection(liveHelper.defaultKindIndex);
										}
									});

									listLayoutBinding.channelList.setFocusable(false);
									listLayoutBinding.channelList.setFocusableInTouchMode(false);
									listLayoutBinding.channelList.setSelector(R.drawable.bg_live_epg_selected);
								}
							}
						}
					});
				}
			} catch (Exception e) {
				// Any failure is logged; the finally block still releases the write lock.
				e.printStackTrace();
				MLog.e(TAG, "");
			} finally{
				try {
					readWriteLock.writeLock().unlock();
					MLog.d(TAG, "readWriteLock unlock");
				} catch (Exception e) {
					e.printStackTrace();
					MLog.e(TAG, "FavTask unlock err");
				}
			}
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored until the catalog loads or while the list is open.
        if(!liveHelper.isLoaded() || !listhide) {
            return false;
        }

		// Codes 1, 2 and 8 with an upward drag go to the next channel, 4, 5 and 6 with a downward
		// drag to the previous, and 3 and 7 change the volume.
		switch (Utils.getSwipeDirection(e1, e2)) {
			case 1:
			case 2:
			case 8:
				if ((e1.getY() - e2.getY()) > verticalMinDistance && Math.abs(velocityY)>minVelocity && listhide) {
					if(liveHelper.isLoaded()){
						ChalCatalog lh = liveHelper;
						lh.channelId += 1;
						// Wraps around: with chalCount 20, channel 19 moves to 0.
						if(lh.channelId >= lh.chalCount)
							lh.channelId = 0;
						showBottomInfo();
						sendMsg(mHandler, 9, 0L);
					}
				}
				break;
			case 3:
				volumeUp();
				break;
			case 4:
			case 5:
			case 6:
				if ((e2.getY() - e1.getY()) > verticalMinDistance && Math.abs(velocityY) > minVelocity && listhide) {
					if (liveHelper.isLoaded()) {
						ChalCatalog lh = liveHelper;
						lh.channelId -= 1;
						if (lh.channelId < 0)
							lh.channelId = lh.chalCount - 1;
						showBottomInfo();
						sendMsg(mHandler, 9, 0L);
					}
				}
				break;
			case 7:
				volumeDown();
				break;
			default:
				break;
		}
        return true;
	}

	@Override
	public boolean onKeyDown(int curKeyCode, KeyEvent event) {
		MLog.d(TAG, "onKeyDown");
		if(liveHelper == null)
			return super.onKeyDown(curKeyCode, event);
		if(!liveHelper.isLoaded())
			return super.onKeyDown(curKeyCode, event);
		// Left lowers the volume and still falls through to the checks below; right raises it and
		// consumes the key.
		if(curKeyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			if(listhide){
                volumeDown();
            }
		}else if(curKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if(listhide){
                volumeUp();
            }
			return true;
		}

		if(curKeyCode >= KeyEvent.KEYCODE_0 && curKeyCode <= KeyEvent.KEYCODE_9){
			// Digits pile up in keyBuilder and show in the status text; the list closes at once,
			// and the first digit arms message 20 for 3 s later, so every digit typed in that
			// window forms one number.
			keyBuilder.append(curKeyCode - KeyEvent.KEYCODE_0);
			if(!binding.statusText.isShown()){
                binding.statusText.setVisibility(View.VISIBLE);
            }
			binding.statusText.setText(keyBuilder);

			sendMsg(mHandler, 15);

			if(firstPressNumKey){
				firstPressNumKey = false;
				sendMsg(mHandler, 20, 3000L);
			}
			return super.onKeyDown(curKeyCode, event);
		}

		switch(curKeyCode) {
		// Up and down only move channelId, with wrap-around, and show the bar; onKeyUp posts the
		// play, so holding the key steps through channels without starting each one.
		case KeyEvent.KEYCODE_DPAD_UP:
            if(liveHelper.isLoaded()){
                liveHelper.channelId += 1;
                if(liveHelper.channelId >= liveHelper.chalCount)
                    liveHelper.channelId = 0;

                sendMsg(mHandler, 18);
            }
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
            if(liveHelper.isLoaded()){
                liveHelper.channelId -= 1;
                if(liveHelper.channelId < 0)
                    liveHelper.channelId = liveHelper.chalCount - 1;

                sendMsg(mHandler, 18);
            }
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Enter hides the bar and spinner, resets browsing to the playing channel and opens
			// the list through message 21.
			if(!bottomhide){
				sendMsg(mHandler, 16);
			}

			if(!centerhide){
				sendMsg(mHandler, 17);
			}

			liveHelper.defaultKindIndex = liveHelper.kindId;
			liveHelper.chalTarget = liveHelper.channelId;

			sendMsg(mHandler, 21);
			break;
		default:
			break;
		}

		return super.onKeyDown(curKeyCode, event);

	}

	@Override
	public boolean onKeyUp(int curKeyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyUp");
        // Key-up does nothing here before the catalog loads or while the channel list is on
        // screen.
        if(liveHelper == null || !liveHelper.isLoaded() || listLayoutBinding.channelList.isShown()){
            return super.onKeyUp(curKeyCode, event);
        }

        if ((curKeyCode == KeyEvent.KEYCODE_DPAD_UP || curKeyCode == KeyEvent.KEYCODE_DPAD_DOWN)){
            sendMsg(mHandler, 9);
        }

		return super.onKeyUp(curKeyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onRestart() {
		super.onRestart();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {//单击事件
        MLog.d(TAG, "onSingleTapConfirmed " + e.getAction());
        // A single tap opens the list only when the catalog is loaded and the device is activated,
        // then hides the spinner and bottom bar.
        if(!liveHelper.isLoaded() || acter == null || !ActManager.getInstance().isActivated()){
            return false;
        }
        liveHelper.chalTarget = liveHelper.channelId;
        liveHelper.defaultKindIndex = liveHelper.kindId;

        showList();
        sendMsg(mHandler, 17);
        sendMsg(mHandler, 16);
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes through the gesture detector, which calls onFling and
		// onSingleTapConfirmed.
		return mDetector.onTouchEvent(event);
	}

	public final void volumeDown() {
	    // Requests one step below the current music volume; FLAG_SHOW_UI shows the system volume
	    // bar.
	    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    if(curVolume >= 0){
	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume - 1, AudioManager.FLAG_SHOW_UI);
        }
	}


	public final void volumeUp() {
	    // Requests one step above the current music volume, with the system volume bar shown.
	    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    if (currentVolume <= maxVolume) {
	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
	    }
	}

	@Override
	public void onStart() {
		// Read before super.onStart so a return from a stopped state is flagged for
		// refreshPlayInfo to replay.
		needReplay = execStoped;

		super.onStart();
        MLog.d(TAG, "onStart");

        // Registers again the listeners that onStopCleanup removed.
        if(acter != null){
        	acter.addActListener(mOnActListener);
        	acter.addSpeedListener(mOnSpeedListener);
        }

	}

    public void showBottomInfo() {
	    // The bar is not shown over the open list.
	    if(!listhide){
            return;
        }
        acter.startSpeedCheck();
        Chal currentLive = liveHelper.selectChal();
        if (currentLive != null) {
            // Shows the id and name of the channel selectChal returns, then schedules a hide 10 s
            // later; message 11 may post an earlier one.
            bottomLayoutBinding.chalIdText.setText(String.valueOf(currentLive.getId()));
            bottomLayoutBinding.chalNameText.setText(currentLive.getName());
        }

        if(listhide){
            bottomWindow.showAtLocation(binding.getRoot(), Gravity.BOTTOM, 0, 0);
        }
        bottomhide = false;
        sendMsg(mHandler, 16, 10000L);
    }

    public void changeDec() {
	    // dec_index is held to 0 or 1: any other stored value, such as 5, is reset to 0 and saved
	    // before the video view is set.
	    int decIndex = AppAdapter.getInstance().getInt("dec_index");
        if(decIndex != 0 && decIndex != 1){
            decIndex = 0;
            AppAdapter.getInstance().saveInt("dec_index", decIndex);
        }

        binding.videoView.setDecIndex(decIndex);
    }

}
