// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: only the
// members this SDK calls.
package com.lcodecore.tkrefreshlayout;

/** Callbacks of a TwinklingRefreshLayout; override the ones needed. */
public class RefreshListenerAdapter {
    /** A refresh started; call refreshLayout.finishRefreshing() when done. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Loading more started; call refreshLayout.finishLoadmore() when done. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
