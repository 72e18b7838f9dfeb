package androidx.databinding;

/**
 * The app's binding component: it declares no binding adapters, so it has no methods. The
 * data-binding runtime names this interface; an app's build provides it.
 */
public interface DataBindingComponent {
}
