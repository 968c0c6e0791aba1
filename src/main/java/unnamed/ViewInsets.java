package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** The system bars' insets of a view's root window, in the page's CSS pixels. */
public final class ViewInsets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public ViewInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Zero on each side while the view has no insets yet. */
    @SuppressWarnings("deprecation")
    public static ViewInsets rootInsets(View view) {
        WindowInsets w = view.getRootWindowInsets();
        if (w == null) {
            return new ViewInsets(0, 0, 0, 0);
        }
        float d = view.getResources().getDisplayMetrics().density;
        return new ViewInsets(Math.round(w.getSystemWindowInsetLeft() / d), Math.round(w.getSystemWindowInsetTop() / d),
                Math.round(w.getSystemWindowInsetRight() / d), Math.round(w.getSystemWindowInsetBottom() / d));
    }
}
