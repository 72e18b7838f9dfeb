/*
 * Confirm-button handler for the empty-list dialog: it puts up a non-cancelable progress dialog on
 * the fragment, asks VodTaskManager to update favorites for the selected left kind with a null
 * entry and the fragment's loadHandler, then dismisses the confirm dialog.
 */
package app.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.flashTV51.R;

import app.vod.browse.VodTaskManager;

public class EmptyConfirmListener implements DialogInterface.OnClickListener{
    public final FavHistoryFragment fragment;

    public EmptyConfirmListener(FavHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final FavHistoryFragment fr = this.fragment;
        final String emptying = fr.getString(R.string.emptying);
        // An earlier progress dialog is dismissed and dropped first so the field refers to one
        // dialog only; LoadHandler closes this new one when message 30 arrives.
        if (fr.progressDialog != null) {
            fr.progressDialog.dismiss();
            fr.progressDialog = null;
        }
        fr.progressDialog = ProgressDialog.show(fr.getActivity(), "", emptying);
        fr.progressDialog.setCancelable(false);
        fr.progressDialog.show();
        VodTaskManager.getInstance().updateFavorite(fragment.getContext(), fragment.leftKindAdapter.getSelectedKind(), null,
                false, false, fragment.loadHandler);
        dialog.dismiss();
    }
}
