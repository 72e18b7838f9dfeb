/*
 * Dialog button handler that only dismisses the dialog it was clicked in, leaving all fragment
 * state untouched.
 */
package app.search;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener{
    public CancelClickListener(FavHistoryFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
