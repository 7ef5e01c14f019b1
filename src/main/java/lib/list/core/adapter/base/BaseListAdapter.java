package lib.list.core.adapter.base;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * The maker's list helpers: the listener asked for the next page of a list.
 */
public final class BaseListAdapter {
    private BaseListAdapter() {
    }

    public interface LoadMoreListener extends BaseQuickAdapter.RequestLoadMoreListener {
    }
}
