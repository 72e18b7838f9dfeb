/*
 * Base binding for a category name row; it forwards component, root and field count to
 * ViewDataBinding and stores no views.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class KindNameBinding extends ViewDataBinding {
      public KindNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
          TextView kindName) {
          super(_bindingComponent, _root, _localFieldCount);
      }
}
