/*
 * Confirms emptying the selected kind: it shows a progress dialog, asks VodTaskManager to update
 * the favorites with no movie, then dismisses the dialog.
 */
package app.vod.detail;

import android.content.DialogInterface;

import app.vod.browse.VodTaskManager;

import com.android.flashTV51.R;

public class EmptyConfirmClickListener implements DialogInterface.OnClickListener {

    public final FavHistoryFragment fragment;

    public EmptyConfirmClickListener(FavHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.showProgress(fragment.getString(R.string.emptying));
        VodTaskManager taskManager = VodTaskManager.getInstance();
        // Unlike the single-movie delete dialog, a null movie here targets the whole selected
        // kind.
        taskManager.updateFavorite(fragment.getContext(), fragment.kindAdapter.getSelectedKind(), null, false, false, fragment.handler);
        dialogInterface.dismiss();
    }
}
