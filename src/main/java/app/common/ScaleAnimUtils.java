package app.common;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Shared scale animation for focused home buttons and tiles: grows a view on focus, shrinks it
 * back on focus loss. A pivot below 0 keeps the view's own pivot.
 */
public class ScaleAnimUtils {

    public float focusScaleX = 1.05f;
    public float focusScaleY = 1.05f;
    public float unfocusScaleX = 1.0f;
    public float unfocusScaleY = 1.0f;
    public float pivotX = -1;
    public float pivotY = -1;

    public PropertyValuesHolder scaleXAnimator = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
    public PropertyValuesHolder scaleYAnimator = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
    public ObjectAnimator animator = new ObjectAnimator();

    public ScaleAnimUtils() {
        animator.setDuration(150);
    }
}
