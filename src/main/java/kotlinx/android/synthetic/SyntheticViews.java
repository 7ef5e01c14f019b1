// Stand-in for the code that the kotlin-android-extensions plugin generated (no Maven plugin
// exists): the views of a fragment's layout, null while the fragment has no view.
package kotlinx.android.synthetic;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class SyntheticViews {
    private SyntheticViews() {
    }

    /**
     * Returns null before the fragment's view exists and after it is destroyed. T is not checked
     * here, so an id whose view is of another class fails with ClassCastException where the result
     * is used.
     */
    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
