package d.h;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/** Stand-in for the data-binding runtime's (obfuscated) DataBindingUtil: a(View) binds a view. */
public class f_2 {
    public static <T extends ViewDataBinding> T a(View root) {
        return DataBindingUtil.bind(root);
    }
}
