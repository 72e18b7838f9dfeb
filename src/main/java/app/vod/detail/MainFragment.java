/*
 * Shows a remote-driven video-on-demand browser with three focus panes: a first-level kind list, a
 * second-level kind list and a five-column movie grid, plus search and favourites/history buttons.
 * VodTaskManager requests are handed the fragment's MessageHandler, which applies what comes back
 * by message code: kinds fill the two lists, a chosen second-level kind triggers a movie load, and
 * movie pages refill the grid and its captions. The pane that owns focus is recorded in each pane
 * root's descendant focusability: FOCUS_AFTER_DESCENDANTS marks the active pane and
 * FOCUS_BLOCK_DESCENDANTS marks the others. Key listeners move focus by flipping these flags and
 * posting the item-focus restore. The static handler and listener classes reach the fragment only
 * through a field that execExDestroy nulls, and their callbacks return early once that field is
 * null.
 */
package app.vod.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.BaseActivity;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import app.ui.base.LogFragment;
import app.listener.ItemEventListener;
import app.ui.search.keyboard.FilterAdapter;
import app.ui.search.keyboard.LeftKindAdapter;
import app.ui.search.keyboard.MovieAdapter2;
import app.ui.search.keyboard.RightKindAdapter;
import app.ui.search.keyboard.SelectPositionRunnable;
import app.event.EventBus;
import app.lang.LanguageUtils;
import app.live.ActManager;
import app.util.GestureListener;
import app.vod.browse.VodTaskManager;
import app.vod.common.FilterPopup;
import app.vod.common.FilterView;
import app.vod.core.detail.MovieDetailFragment;
import app.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements FilterPopup.Host through filterHandler and setFilterPopup. While filterPopup is set,
 * message 32 uses the popup's filterKind and filterParams, and every page scan uses its
 * filterParams.
 */
public class MainFragment extends LogFragment implements FilterPopup.Host {
	public static final String TAG = MainFragment.class.getSimpleName();

	public View rootView = null;
	public VodTaskManager dataManager = null;
	/**
	 * The second-level kind whose movies the grid shows. It is set from the right list, or
	 * replaced by the popup's filterKind when message 32 runs while a popup is registered.
	 */
	public VODKind currentKind = null;
	/**
	 * The kind passed at construction. When it is non-null, onCreateView hides the left pane,
	 * message 28 preselects the matching first-level entry, and DPAD_LEFT from the right list does
	 * not move focus to the left pane.
	 */
	public VODKind initialKind = null;

	public FrameLayout leftKindRoot = null;
	public FrameLayout rightKindRoot = null;
	public FrameLayout contentRoot = null;
	public RecyclerView leftKindList = null;
	public RecyclerView rightKindList = null;
	public RecyclerView contentList = null;
	public LeftKindAdapter leftKindAdapter = null;
	public RightKindAdapter rightKindAdapter = null;
	public MovieAdapter2 contentAdapter = null;

	public Button searchButton = null;
	public Button favHistoryButton = null;
	/**
	 * Set by ButtonClickListener just before it leaves for search or favourites/history, so
	 * onResume can put focus back on that button. onResume clears it afterwards.
	 */
	public Button lastClickedButton = null;

	public TextView contentKindText = null;
	public TextView contentPageText = null;

	public FilterPopup filterPopup = null;
	public FilterView filterView = null;
	public MessageHandler handler = null;
	public ItemEventListener contentListener = null;
	public ItemEventListener leftKindListener = null;
	public ItemEventListener rightKindListener = null;
	public ContentGestureListener gestureListener = null;
	public ButtonClickListener buttonClickListener = null;
	public SearchKeyListener searchKeyListener = null;

	public MainFragment() {
		this(null);
	}

	public MainFragment(VODKind kind) {
		super();
		this.initialKind = kind;
	}
	
	@Override
	public void onResume() {
		// Restores focus on return. The clicked button wins if there is one. Otherwise the first
		// unblocked pane wins, checked in the order grid, right kinds, left kinds. A pane with no
		// items is skipped without trying the next one. Item focus is posted to the list instead
		// of being applied inline.
		super.onResume();
		MLog.d(TAG, "onResume");
        if (lastClickedButton != null) {
            LanguageUtils.setViewFocus(lastClickedButton, true, true);
        } else if (contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (contentAdapter != null && contentAdapter.getItemCount() > 0) {
                // selectedPosition is the index that ContentKeyListener.onItemSelected last
                // recorded.
                contentList.post(() -> contentAdapter.focusItem(contentAdapter.selectedPosition));
            }
        } else if (rightKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (rightKindAdapter != null && rightKindAdapter.getItemCount() > 0) {
                rightKindList.post(() -> rightKindAdapter.focusItem(rightKindAdapter.currentPosition));
            }
        } else if (leftKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (leftKindAdapter != null && leftKindAdapter.getItemCount() > 0) {
                rightKindList.post(() -> {
                    leftKindAdapter.focusItem(leftKindAdapter.currentPosition);
                });
            }
        }
        lastClickedButton = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		MLog.d(TAG, "onStart");
	}

	@Override
	public void execExDestroy() {
		// Stops pending VodTaskManager work and breaks each back-reference. Handler messages,
		// listeners or adapters that still fire afterwards then find a null fragment or listener
		// and do nothing.
		super.execExDestroy();
		MLog.d(TAG, "execExDestroy");
        EventBus.getInstance().unregister(this);
		// dataManager is the shared VodTaskManager instance fetched in onCreate, so these calls
		// cancel the same tasks the listeners start through getInstance().
		dataManager.cancelInitKind();
		dataManager.cancelServerScan();
		dataManager = null;
		if (filterView != null) {
			filterView.fragment = null;
			filterView.callback = null;
			if (filterView.itemListener != null) {
				filterView.itemListener.owner = null;
				filterView.itemListener = null;
			}
			filterView = null;
		}
		if (buttonClickListener != null) {
			buttonClickListener.fragment = null;
			buttonClickListener = null;
		}
		if (searchKeyListener != null) {
			searchKeyListener.fragment = null;
			searchKeyListener = null;
		}
		if (leftKindAdapter != null) {
			leftKindAdapter.recyclerView = null;
			leftKindAdapter.itemListener = null;
			leftKindAdapter.release();
			leftKindAdapter = null;
		}
		if (rightKindAdapter != null) {
			rightKindAdapter.recyclerView = null;
			rightKindAdapter.itemListener = null;
			rightKindAdapter.release();
			rightKindAdapter = null;
		}
		if (handler != null) {
			// A null token makes Handler drop every queued message and runnable, including delayed
			// sends of message 32.
			handler.removeCallbacksAndMessages(null);
			handler.fragment = null;
			handler = null;
		}
	}

	/**
	 * Created in onCreate with the no-argument Handler constructor, so it runs on the looper of
	 * the thread that called onCreate. Message codes not listed in the switch are ignored.
	 */
	public static class MessageHandler extends Handler {
		public MainFragment fragment;

		public MessageHandler(MainFragment frag) {
			fragment = frag;
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case 32: { // 按当前分类加载影片
					// Loads movies for currentKind. When a filter popup is registered, its
					// filterKind replaces currentKind and its filterParams go with the request;
					// otherwise the filter parameter is empty.
					String filterParam = "";
                    if (fragment.isFilterShowing()) {
                        fragment.currentKind = fragment.filterPopup.filterKind;
                        filterParam = fragment.filterPopup.filterParams;
                    }
					VodTaskManager.getInstance().startInitKindMovies(fragment.currentKind, fragment.getContext(), fragment.handler, 3, filterParam);
					break;
				}
				case 33: { // 显示提示
					Bundle args = msg.getData();
					if (args != null) {
						String info = args.getString(fragment.getString(R.string.info_key));
						int[] params = args.getIntArray(fragment.getString(R.string.toast_params_key));
						// The toast is shown only when exactly four int parameters arrive. A
						// missing array counts as zero parameters and shows nothing.
						int paramCount = params == null ? 0 : params.length;
						if (paramCount == 4) {
							LanguageUtils.showToast(fragment.getActivity(), info, params[0], params[1], params[2], params[3]);
						}
					}
					break;
				}
				case 28: { // 一级分类数据
					Bundle args = msg.getData();
					String recvInfo = "recv LOAD_PKINDS " + args + " " + fragment.leftKindAdapter;
					if (args != null && fragment.leftKindAdapter != null) {
						ArrayList<VODKind> datasList = args.getParcelableArrayList(fragment.getString(R.string.load_datas));
						String datasInfo = "recv LOAD_PKINDS " + datasList;
						int datasCount = datasList == null ? 0 : datasList.size();
						// Picks the entry equal to initialKind by VODKind.equals, or else entry 0.
						// indexOf returns -1 when the kind is absent, and the next line turns that
						// into 0. Example: list [A, B, C] with initialKind B gives 1; with
						// initialKind D it gives 0.
						int focusIdx = 0;
						if (datasCount > 0 && fragment.initialKind != null) {
							focusIdx = datasList.indexOf(fragment.initialKind);
						}
						focusIdx = focusIdx < 0 ? 0 : focusIdx;
						LeftKindAdapter adapter = fragment.leftKindAdapter;
						// The old list is emptied before the new one is installed. itemCount is
						// kept in step with the new list before notifyDataSetChanged runs.
						List<VODKind> oldDatas = adapter.datas;
						if (oldDatas != null) {
							oldDatas.clear();
							adapter.datas = null;
						}
						adapter.datas = datasList;
						adapter.itemCount = datasList != null ? datasList.size() : 0;
						adapter.notifyDataSetChanged();
						final int selectIdx = focusIdx;
						adapter.recyclerView.post(() -> adapter.selectItem(selectIdx));
						// Requests the second-level kinds of the selected entry. An empty
						// first-level list stops here and leaves the right pane unchanged.
						if (datasCount > 0) {
							VodTaskManager.getInstance().loadKindList(fragment.getContext(), fragment.handler, fragment.leftKindAdapter.getItem(focusIdx));
						}
					}
					break;
				}
				case 29: { // 二级分类数据
					Bundle args = msg.getData();
					if (args != null) {
						if (fragment.rightKindAdapter != null) {
							List<VODKind> datasList = args.getParcelableArrayList(fragment.getString(R.string.load_datas));
							// Installs the new second-level list the same way as message 28, then
							// posts selection of entry 0.
							RightKindAdapter adapter = fragment.rightKindAdapter;
							List<VODKind> oldDatas = adapter.datas;
							if (oldDatas != null) {
								oldDatas.clear();
								adapter.datas = null;
							}
							adapter.datas = datasList;
							adapter.itemCount = datasList == null ? 0 : datasList.size();
							adapter.notifyDataSetChanged();
							adapter.recyclerView.post(new SelectPositionRunnable(adapter, 0));
						}
						// A non-empty list makes its first kind current and sends message 32 so
						// the grid loads that kind's movies.
						if (fragment.rightKindAdapter.getItemCount() > 0) {
							fragment.currentKind = fragment.rightKindAdapter.getItem(0);
							Utils.sendMsg(fragment.handler, 32);
						}
					}
					break;
				}
				case 30: { // 影片数据
					Bundle args = msg.getData();
					if (args != null) {
						if (fragment.contentAdapter != null) {
							ArrayList<VODMovie> datas = args.getParcelableArrayList(fragment.getString(R.string.load_datas));
							// Replaces the grid contents starting at index 0.
							fragment.contentAdapter.setDatas(datas, 0);
							// An empty page leaves the grid with no item to hold focus. If the
							// grid is the active pane, it is blocked and focus returns to the
							// right kind list, whose item focus is restored in a posted runnable.
							if (fragment.contentAdapter.getItemCount() <= 0) {
								if (fragment.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                                    fragment.contentAdapter.setKeepSelection(false);
                                    fragment.contentAdapter.clearItemFocus();
									LanguageUtils.setViewFocus(fragment.contentRoot, false, false);
									LanguageUtils.setViewFocus(fragment.contentList, false, false);

									fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

									LanguageUtils.setViewFocus(fragment.rightKindRoot, true, false);
									LanguageUtils.setViewFocus(fragment.rightKindList, true, true);
									fragment.rightKindList.post(() -> {
										fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
										fragment.rightKindAdapter.restoreItemFocus();
									});

								}
							}

							Resources resources = fragment.getResources();
							String kindText = args.getString(fragment.getString(R.string.kind_info_key));
							// The caption before and including the first "|" is drawn big and the
							// rest small. Example: "Movies|Action" gives split 7, so indices 0 to
							// 6 ("Movies|") are big and 7 to 12 are small. Text without "|" gives
							// split 0, so the whole caption is small.
							int split = kindText.indexOf("|") + 1;
							SpannableString kindStr = new SpannableString(kindText);
							kindStr.setSpan(
									new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_main_kind_big_textsize)),
									0,
									split,
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							split = split >= 0 ? split : 0;
							kindStr.setSpan(
									new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_main_kind_small_textsize)),
									split,
									kindStr.length(),
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							fragment.contentKindText.setText(kindStr);

							// The page caption is taken as-is from the bundle. After this block,
							// the content listener's lastDirection goes back to -1 even when no
							// args arrive, so the next paging key can start a new scan.
							fragment.contentPageText.setText(args.getString(resources.getString(R.string.page_info_key)));
						}
					}
					((ContentKeyListener) fragment.contentListener).lastDirection = -1;
					break;
				}
				case 46: { // 筛选条件数据
					Bundle args = msg.getData();
					if (args != null) {
						// Filter data is used only while a popup is registered. Focus inside the
						// popup is refreshed only while its dialog is actually showing.
						ArrayList category = args.getParcelableArrayList(fragment.getString(R.string.load_filter_category_datas));
						ArrayList area = args.getParcelableArrayList(fragment.getString(R.string.load_filter_area_datas));
						ArrayList language = args.getParcelableArrayList(fragment.getString(R.string.load_filter_language_datas));
						FilterPopup popup = fragment.filterPopup;
						if (popup != null) {
							popup.categoryAdapter.setDatas(category, 0);
							popup.areaAdapter.setDatas(area, 0);
							popup.languageAdapter.setDatas(language, 0);
							FilterAdapter yearAdapter = popup.yearAdapter;
							yearAdapter.selected = popup.selectedYear;
							// currentYear is read from the device calendar on every message. The
							// year adapter is rebuilt from index 0 and keeps the popup's
							// selectedYear as its selection.
							yearAdapter.currentYear = Calendar.getInstance().get(Calendar.YEAR);
							yearAdapter.yearCount = 41;
							yearAdapter.startIndex = 0;
							yearAdapter.notifyDataSetChanged();
							if (popup.dialog.isShowing()) {
								popup.updateFocus(null, null, popup.contentView, popup.focusView, popup.categoryAdapter, null);
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Returns true whenever a popup is registered, whether or not its dialog is on screen. Only
	 * dismissFilter sets it back to false.
	 */
	public boolean isFilterShowing() {
		return null != filterPopup;
	}

	@Override
	public Handler filterHandler() {
		return handler;
	}

	@Override
	public void setFilterPopup(FilterPopup popup) {
		dismissFilter();
		filterPopup = popup;
	}

	/**
	 * Closes the dialog and clears the popup's fragment and view references. Does nothing when no
	 * popup is registered.
	 */
	public void dismissFilter() {
		if (filterPopup != null) {
			filterPopup.dialog.dismiss();
			filterPopup.fragment = null;
			filterPopup.dialog = null;
			filterPopup.focusView = null;
			filterPopup.contentView = null;
			filterPopup = null;
		}
	}

	// 左侧一级分类列表的事件
	public static class LeftKindListener implements ItemEventListener {
		public MainFragment fragment = null;

		public LeftKindListener(MainFragment frag) {
			fragment = frag;
		}

		@Override
		public void onItemLongClick(View parent, int position) {
			if (fragment == null) {
				return;
			}
		}

		@Override
		public void onItemKey(View selectedView, int position, KeyEvent event, int direction) {
			if (fragment == null) {
				return;
			}
			switch (direction) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (fragment.rightKindAdapter.getItemCount() > 0) {
						fragment.leftKindAdapter.clearItemFocus();
						LanguageUtils.setViewFocus(fragment.leftKindRoot, false, false);
						LanguageUtils.setViewFocus(fragment.leftKindList, false, false);
						fragment.leftKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

						LanguageUtils.setViewFocus(fragment.rightKindRoot, true, false);
						// The left pane is blocked first. Unblocking the right pane and restoring
						// its item focus happen in a posted runnable, after the left pane has
						// released focus.
						fragment.contentList.post(() -> {
                            fragment.rightKindAdapter.restoreItemFocus();
                            fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        });
					}
					break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (fragment.leftKindAdapter.currentPosition == 0) {
                        // switch to search btn
                        if (fragment.searchButton != null) {
                            LanguageUtils.setViewFocus(fragment.leftKindRoot, false, false);
                            LanguageUtils.setViewFocus(fragment.leftKindList, false, false);
                            // The favourites/history button is handled first and the search button
                            // last, so the search button is the one focused when both calls
                            // finish.
                            fragment.searchButton.post(() -> {
                                LanguageUtils.setViewFocus(fragment.favHistoryButton, true, true);
                                LanguageUtils.setViewFocus(fragment.searchButton, true, true);
                            });
                        }
                    }
                    break;
			}
		}

		@Override
		public void onItemClick(final View selectedView, final int position) {
			if (fragment == null) {
				return;
			}
			// A click on a blocked pane briefly restores item focus around the change and then
			// clears it again, so the active pane stays the same.
			boolean reFocus = fragment.leftKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
			if (reFocus) {
				fragment.leftKindAdapter.restoreItemFocus();
			}
			// Only a different entry triggers work: running scans and kind loading are cancelled,
			// the new index is stored, and the new entry's second-level kinds are requested.
			// Clicking the current entry again does nothing.
			if (position != fragment.leftKindAdapter.currentPosition) {
				VodTaskManager.getInstance().cancelServerScan();
				VodTaskManager.getInstance().cancelInitKind();
				fragment.leftKindAdapter.currentPosition = position;
				VodTaskManager.getInstance().loadKindList(fragment.getContext(), fragment.handler, fragment.leftKindAdapter.getItem(position));
			}
			if (reFocus) {
				fragment.leftKindAdapter.clearItemFocus();
			}
		}

		@Override
		public void onItemSelected(View selectedView, final int position) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
			if (fragment == null) {
				return;
			}
			// Applies the same rule as onItemClick for focus-driven selection, without the
			// temporary focus restore.
			if (position != fragment.leftKindAdapter.currentPosition) {
				VodTaskManager.getInstance().cancelServerScan();
				VodTaskManager.getInstance().cancelInitKind();
				fragment.leftKindAdapter.currentPosition = position;
				VodTaskManager.getInstance().loadKindList(fragment.getContext(), fragment.handler, fragment.leftKindAdapter.getItem(position));
			}
		}

		@Override
		public void release() {
			fragment = null;
		}
	}

	/**
	 * Handles the second-level list. Choosing a kind loads its movies, and DPAD keys pass focus to
	 * the grid, the buttons or the left list.
	 */
	public static class RightKindListener implements ItemEventListener {
		public MainFragment fragment = null;

		public RightKindListener(MainFragment frag) {
			fragment = frag;
		}

		@Override
		public void onItemLongClick(View parent, int position) {
			if (fragment == null) {
				return;
			}
		}

		@Override
		public void onItemKey(View selectedView, int position, KeyEvent event, int direction) {
			if (fragment == null) {
				return;
			}
			switch (direction) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// DPAD_RIGHT always blocks this pane. If movies are loaded, the grid is
					// unblocked and its first item is focused in a posted runnable; otherwise
					// focus goes to the search and favourites/history buttons.
					fragment.contentAdapter.setKeepSelection(false);

					fragment.rightKindAdapter.clearItemFocus();
					LanguageUtils.setViewFocus(fragment.rightKindRoot, false, false);
					LanguageUtils.setViewFocus(fragment.rightKindList, false, false);
					fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

					if (fragment.contentAdapter.getItemCount() > 0) {
						LanguageUtils.setViewFocus(fragment.contentRoot, true, false);
						fragment.contentList.post(() -> {
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.contentAdapter.focusItem(0);
                        });
					} else {
						LanguageUtils.setViewFocus(fragment.searchButton, true, true);
						LanguageUtils.setViewFocus(fragment.favHistoryButton, true, false);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// With no initialKind the left pane is visible, so it takes focus back.
					// Otherwise onCreateView hid it, so focus stays in this list and the left root
					// is kept blocked.
					if (fragment.initialKind == null) {
						fragment.rightKindAdapter.clearItemFocus();
						LanguageUtils.setViewFocus(fragment.rightKindRoot, false, false);
						LanguageUtils.setViewFocus(fragment.rightKindList, false, false);
						fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

						LanguageUtils.setViewFocus(fragment.leftKindRoot, true, false);
						fragment.leftKindList.post(() -> {
                            fragment.leftKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.leftKindAdapter.restoreItemFocus();
                        });
					} else {
						fragment.leftKindList.post(() -> fragment.leftKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS));
					}
					break;
			}
		}

		@Override
		public void onItemClick(final View selectedView, final int position) {
			if (fragment == null) {
				return;
			}
			// Uses the same temporary focus restore as LeftKindListener.onItemClick when this pane
			// is blocked.
			boolean reFocus = fragment.rightKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
			if (reFocus) {
				fragment.rightKindAdapter.restoreItemFocus();
			}
			// A new kind cancels running scans and becomes currentKind. It also dismisses the
			// filter popup, so the message 32 sent next loads this kind with no filter parameters,
			// not the popup's filterKind.
			if (position != fragment.rightKindAdapter.currentPosition) {
				VodTaskManager.getInstance().cancelServerScan();
				VodTaskManager.getInstance().cancelInitKind();
				fragment.rightKindAdapter.currentPosition = position;
				fragment.currentKind = fragment.rightKindAdapter.getItem(position);
				fragment.dismissFilter();
				Utils.sendMsg(fragment.handler, 32, 100L);
			}
			if (reFocus) {
				fragment.rightKindAdapter.clearItemFocus();
			}
		}

		@Override
		public void onItemSelected(View selectedView, final int position) {
            MLog.d(TAG, "CKind onItemSelected " + position);
			if (fragment == null) {
				return;
			}
			// Applies the same rule as onItemClick when selection moves by focus. Moving through
			// several kinds sends message 32 once per new position.
			if (position != fragment.rightKindAdapter.currentPosition) {
				VodTaskManager.getInstance().cancelServerScan();
				VodTaskManager.getInstance().cancelInitKind();
				fragment.rightKindAdapter.currentPosition = position;
				fragment.currentKind = fragment.rightKindAdapter.getItem(position);
				fragment.dismissFilter();
				Utils.sendMsg(fragment.handler, 32, 100L);
            }
		}

		@Override
		public void release() {
			fragment = null;
		}
	}

	/**
	 * Handles the movie grid. Keys pressed past the grid's edges either move focus to another pane
	 * or page through the movies.
	 */
	public static class ContentKeyListener implements ItemEventListener {
		public MainFragment fragment = null;
		/**
		 * -1 means no page scan is pending. Once a scan starts, more presses in the same direction
		 * start nothing new until message 30, or a press in another direction that cancels the
		 * scan, resets this to -1.
		 */
		public int lastDirection = -1;

		public ContentKeyListener(MainFragment frag) {
			fragment = frag;
			lastDirection = -1;
		}

		@Override
		public void onItemLongClick(View parent, int position) {
			if (fragment == null) {
				return;
			}
		}

		@Override
		public void onItemKey(View selectedView, int position, KeyEvent event, int direction) {
			if (fragment == null) {
				return;
			}
			// A press in a direction other than lastDirection cancels running server and movie
			// scans and clears lastDirection. Repeated presses in the same direction keep the
			// current scan and start no second one.
			if (lastDirection != direction) {
				VodTaskManager.getInstance().cancelServerScan();
				VodTaskManager.getInstance().cancelMoviesScan();
				lastDirection = -1;
			}
			// spanCount is the grid's column count; positions below it form the top row. With 5
			// columns, positions 0 to 4 are the top row, and 0, 5 and 10 are in the left column.
			int firstRowBottom = fragment.contentAdapter.spanCount;

			switch (direction) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// In the left column, DPAD_LEFT blocks the grid, turns off kept selection and
					// returns focus to the right kind list.
					if (position % fragment.contentAdapter.spanCount == 0) {
						fragment.contentAdapter.setKeepSelection(false);
                        fragment.contentAdapter.clearItemFocus();
						LanguageUtils.setViewFocus(fragment.contentRoot, false, false);
						LanguageUtils.setViewFocus(fragment.contentList, false, false);
						fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

						LanguageUtils.setViewFocus(fragment.rightKindRoot, true, false);
						LanguageUtils.setViewFocus(fragment.rightKindList, true, true);
						fragment.rightKindList.post(new Runnable() {
							@Override
							public void run() {
								fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
								fragment.rightKindAdapter.restoreItemFocus();
							}
						});
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// In the top row, DPAD_UP on UI page 0 moves focus to the buttons. On later
					// pages it starts a scan with the first flag true, and lastDirection stops
					// more UP presses from starting another until message 30 arrives.
					if (position < firstRowBottom) {
						if (lastDirection != KeyEvent.KEYCODE_DPAD_UP) {
							if (fragment.currentKind.getUiPageIndex() == 0) {
								LanguageUtils.setViewFocus(fragment.favHistoryButton, true, false);
								LanguageUtils.setViewFocus(fragment.searchButton, true, true);
								fragment.contentAdapter.setKeepSelection(false);
                                fragment.contentAdapter.clearItemFocus();
								LanguageUtils.setViewFocus(fragment.contentList, false, false);
							} else {
								if (fragment.currentKind != null) {
									String filterParam = "";
									if (fragment.isFilterShowing()) {
										filterParam = fragment.filterPopup.filterParams;
									}
									VodTaskManager.getInstance().startMoviesScan(fragment.currentKind, fragment.getContext(), true, false, fragment.handler, 3, filterParam);
									lastDirection = KeyEvent.KEYCODE_DPAD_UP;
								}
							}
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// DOWN is left to the grid only when the item is in the top row and more items
					// follow it; otherwise a scan with the first flag false starts. Example with 5
					// columns: position 3 of 12 items stays in the grid; position 3 of 4 items
					// starts a scan, and so does position 7 of 12 items.
					if ((position < firstRowBottom && firstRowBottom < fragment.contentAdapter.getItemCount())) {
						break;
					}
					if (lastDirection != KeyEvent.KEYCODE_DPAD_DOWN) {
						if (fragment.currentKind != null) {
							String filterParam = "";
							if (fragment.isFilterShowing()) {
								filterParam = fragment.filterPopup.filterParams;
							}
							VodTaskManager.getInstance().startMoviesScan(fragment.currentKind, fragment.getContext(), false, false, fragment.handler, 3, filterParam);
							lastDirection = KeyEvent.KEYCODE_DPAD_DOWN;
						}
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onItemClick(final View selectedView, final int position) {
			if (fragment == null) {
				return;
			}

			VODMovie data = null;
			// An index outside the data list is caught and ignored. data then stays null and
			// nothing opens.
			try {
				data = fragment.contentAdapter.datas.get(position);
			} catch (Exception e) {
				// 越界时忽略
			}
			if (data != null) {
				FragmentActivity activity = fragment.getActivity();
				// The detail fragment opens only when the host activity is a MainActivity; any
				// other host ignores the click.
				if (activity instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) activity;
					mainActivity.changeFragment(MovieDetailFragment.newInstance(fragment.getContext(), data));
				}
			}
		}

		@Override
		public void onItemSelected(View selectedView, final int position) {
			if (fragment == null) {
				return;
			}
			// Recorded so onResume can refocus this item when the fragment comes back.
			fragment.contentAdapter.selectedPosition = position;
		}

		@Override
		public void release() {
			fragment = null;
		}
	}

	// 手势处理
	public static class ContentGestureListener extends GestureListener {
		public MainFragment fragment = null;

		public ContentGestureListener(MainFragment frag, RecyclerView realListView) {
			// The grid itself is passed to GestureListener, which receives the touch events once
			// this listener is added in onCreateView.
			super(realListView);
			fragment = frag;
		}

        @Override
        public void onFlingDown() {
            // Flings page without the lastDirection guard: each fling cancels running scans and
            // starts a fresh one. A downward fling uses the same false flag as DPAD_DOWN.
            ActManager.onUserAction();
            VodTaskManager.getInstance().cancelServerScan();
            VodTaskManager.getInstance().cancelMoviesScan();
            if (fragment.currentKind != null) {
                String filterParam = "";
                if (fragment.isFilterShowing()) {
                    filterParam = fragment.filterPopup.filterParams;
                }
                VodTaskManager.getInstance().startMoviesScan(fragment.currentKind, fragment.getContext(), false, false, fragment.handler, 3, filterParam);
            }
        }

        @Override
		public void onFlingUp() {
            MLog.d(TAG, "onFlingUp");
            // An upward fling uses the true flag, like DPAD_UP on a later page, but does not check
            // the UI page index.
            ActManager.onUserAction();
            VodTaskManager.getInstance().cancelServerScan();
            VodTaskManager.getInstance().cancelMoviesScan();
            if (fragment.currentKind != null) {
                String filterParam = "";
                if (fragment.isFilterShowing()) {
                    filterParam = fragment.filterPopup.filterParams;
                }
                VodTaskManager.getInstance().startMoviesScan(fragment.currentKind, fragment.getContext(), true, false, fragment.handler, 3, filterParam);
            }
		}

		@Override
		public void onItemLongClick(View v) {
		}

		@Override
		public void onItemTap(View event) {
            // A tap on a grid item opens the filter view. The FilterView is created on the first
            // tap, reused after that, and shown centred over rootView.
            if (fragment.filterView == null) {
                fragment.filterView = new FilterView(fragment);
            }
            fragment.filterView.popupWindow.showAtLocation(fragment.rootView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		MLog.d(TAG, "onCreateView");
		FragmentActivity act = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.vod_main_fragment, container, false);
		}

		if (leftKindRoot == null) {
			leftKindRoot = rootView.findViewById(R.id.main_kind_l_root);
		}
		if (rightKindRoot == null) {
			rightKindRoot = rootView.findViewById(R.id.main_kind_r_root);
		}
		if (contentRoot == null) {
			contentRoot = rootView.findViewById(R.id.main_content_root);
		}

		if (contentKindText == null) {
			contentKindText = rootView.findViewById(R.id.main_content_kind_v);
		}
		if (contentPageText == null) {
			contentPageText = rootView.findViewById(R.id.main_content_page_v);
		}

		if (searchButton == null) {
			searchButton = rootView.findViewById(R.id.search_btn_v);
			searchButton.setOnClickListener(buttonClickListener);
			searchButton.setOnKeyListener(searchKeyListener);
		}
		if (favHistoryButton == null) {
			favHistoryButton = rootView.findViewById(R.id.fav_history_btn_v);
			favHistoryButton.setOnClickListener(buttonClickListener);
			favHistoryButton.setOnKeyListener(searchKeyListener);
		}

		if (leftKindList == null) {
			leftKindList = rootView.findViewById(R.id.main_kind_l_list);
			LinearLayoutManager manager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
			leftKindList.setLayoutManager(manager);
		}
		if (rightKindList == null) {
			rightKindList = rootView.findViewById(R.id.main_kind_r_list);
			LinearLayoutManager manager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
			rightKindList.setLayoutManager(manager);
		}

		if (contentList == null) {
			contentList = rootView.findViewById(R.id.main_content_list);
			// The grid has five columns; the spacing decoration is given the same count.
			GridLayoutManager manager = new GridLayoutManager(act, 5);
			contentList.setLayoutManager(manager);
			contentList.addItemDecoration(new GridSpacingDecoration(getContext(), 5));
		}

		if (leftKindAdapter == null) {
			leftKindAdapter = new LeftKindAdapter(leftKindList);
			leftKindList.setAdapter(leftKindAdapter);
			leftKindAdapter.addRvItemListener(leftKindListener);
		}
		if (rightKindAdapter == null) {
			rightKindAdapter = new RightKindAdapter(rightKindList);
			rightKindList.setAdapter(rightKindAdapter);
			rightKindAdapter.addRvItemListener(rightKindListener);
		}
		if (contentAdapter == null) {
			contentAdapter = new MovieAdapter2(contentList);
			contentList.setAdapter(contentAdapter);
			contentAdapter.addRvItemListener(contentListener);
			// The grid starts with kept selection on. Moving focus out of the grid turns it off.
			contentAdapter.setKeepSelection(true);
		}

        new StringBuilder("refreshAllDatas pKindAdapter=").append(leftKindAdapter).append(" cKindAdapter=").append(rightKindAdapter).toString();
		if (leftKindAdapter != null && rightKindAdapter != null) {
            int pKinds = leftKindAdapter.getItemCount();
            int cKinds = rightKindAdapter.getItemCount();
			// Kinds are fetched only when either kind list is empty, so a return with both lists
			// filled triggers no new request.
			if (leftKindAdapter.getItemCount() <= 0 ||
                    rightKindAdapter.getItemCount() <= 0) {
				VodTaskManager.getInstance().scanMediaKinds(getContext(), handler, true);
			}
		}

		// A fragment opened for a specific kind shows only the right list and the grid.
		if (initialKind == null) {
			leftKindRoot.setVisibility(View.VISIBLE);
		} else {
			leftKindRoot.setVisibility(View.GONE);
		}

		if (gestureListener == null) {
			// The gesture listener is added once, so flings and taps are not handled twice after
			// the view is recreated.
			gestureListener = new ContentGestureListener(this, contentList);
			contentList.addOnItemTouchListener(gestureListener);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		// Builds the handler and all listeners before onCreateView attaches them. Each one holds
		// this fragment until execExDestroy clears it.
		handler = new MessageHandler(this);
		contentListener = new ContentKeyListener(this);
		leftKindListener = new LeftKindListener(this);
		rightKindListener = new RightKindListener(this);
		buttonClickListener = new ButtonClickListener(this);
		searchKeyListener = new SearchKeyListener(this);

		ArrayList<VODKind> nullList = new ArrayList<VODKind>();
		dataManager = VodTaskManager.getInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
		MLog.d(TAG, "onPause");
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		MLog.d(LogFragment.TAG, "onActivityCreated");
		MLog.d(TAG, "onActivityCreated");
	}

	@Override
	public void execExStop() {
		super.execExStop();
		MLog.d(TAG, "execExStop");
	}

	/**
	 * Records the clicked button for onResume, then swaps in the search fragment or the
	 * favourites/history fragment through the host activity.
	 */
	public static class ButtonClickListener implements View.OnClickListener {
		public MainFragment fragment = null;

		public ButtonClickListener(MainFragment frag) {
			fragment = frag;
		}

		@Override
		public void onClick(View v) {
			if (fragment == null) {
				return;
			}

			switch (v.getId()) {
				case R.id.search_btn_v: {
					fragment.lastClickedButton = (Button) v;
					// getActivity() returns null once the fragment is detached. Casting null
					// passes it through, and the check then skips the fragment change.
					BaseActivity activity = (MainActivity) fragment.getActivity();
					if (activity != null) {
						activity.changeFragment(new VodSearchFragment());
					}
					break;
				}
				case R.id.fav_history_btn_v: {
					fragment.lastClickedButton = (Button) v;
					BaseActivity activity = (MainActivity) fragment.getActivity();
					if (activity != null) {
						activity.changeFragment(new FavHistoryFragment());
					}
					break;
				}
			}
		}
	}

	public static class SearchKeyListener implements View.OnKeyListener {
		public MainFragment fragment = null;

        public SearchKeyListener(MainFragment frag) {
			fragment = frag;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (fragment == null) {
				return false;
			}
			switch (event.getAction()) {
				case KeyEvent.ACTION_UP: {
					break;
				}
				default: {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							switch (v.getId()) {
								case R.id.search_btn_v:
									// Focus moves to the right list only when that list has
									// entries. The grid root is blocked so it cannot reclaim
									// focus, and the right pane is unblocked and refocused in a
									// posted runnable.
									if (fragment.rightKindAdapter.getItemCount() <= 0) {
										break;
									}
									fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
									LanguageUtils.setViewFocus(fragment.searchButton, false, false);
									LanguageUtils.setViewFocus(fragment.favHistoryButton, false, false);

									LanguageUtils.setViewFocus(fragment.rightKindRoot, true, false);
									LanguageUtils.setViewFocus(fragment.rightKindList, true, true);
									fragment.rightKindList.post(() -> {
                                        fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.rightKindAdapter.restoreItemFocus();
                                    });
									break;
							}
							break;
					}
					break;
				}
			}
			return false;
		}
	}
}
