/*
 * Constant aliases that re-export two layout resource ids of the generated R class under fixed
 * names.
 */
package app.res;

import com.velneria.accountbook.R;

/**
 * Layout resource ids of the maker's app.util helpers (toast and loading dialog).
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int view_base_toast = R.layout.view_base_toast;
    public static final int dialog_loading = R.layout.dialog_loading;
}
