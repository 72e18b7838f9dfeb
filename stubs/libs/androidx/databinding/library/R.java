package androidx.databinding.library;

/** Stand-in for the data-binding runtime's R: its tag id is the app's R.id.dataBinding. */
public final class R {
    public static final class id {
        public static final int dataBinding = com.android.flashTV51.R.id.dataBinding;
    }
}
