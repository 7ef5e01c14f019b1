/*
 * Re-exports two view ids of the generated R class as constants.
 */
package app.res;

import com.velneria.accountbook.R;

/**
 * View ids inside the layouts of {@link LayoutIds}.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int toast_msg = R.id.toast_msg;
    public static final int tv_msg = R.id.tv_msg;
}
