/*
 * Dismisses the dialog it is attached to and does nothing else; the constructor argument is not
 * stored.
 */
package app.vod.detail;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(FavHistoryFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
