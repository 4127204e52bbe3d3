package rugby.flyer.cocole.lief.unity.sole;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rugby.flyer.cocole.R;
import rugby.flyer.cocole.lief.unity.UnityFragment;
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder;
import rugby.flyer.cocole.lief.views.loading_layout.LoadingLayout;
import rugby.flyer.cocole.lief.views.statelayout.StateLayout;

/**
 * The page shared by the SDK's list screens: a fixed header and footer around a pull-to-refresh
 * list, a background layer, a state layer (loading / error / empty) and a free content layer over
 * the list. The first request runs when the page first becomes visible ({@link #onNetRequest()});
 * the subclass hands the result to {@link #loadListDate(List)}. Pages are counted from
 * {@link #mPrimaryPageIndex}; with load-more on, reaching the end asks for the next page.
 */
public abstract class ListPageFragment<T, A extends BaseQuickAdapter<T, RecyclerViewHolder>>
        extends UnityFragment implements OnItemClickListener {

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LoadingLayout mLoading;
    protected ViewGroup headerFixed;
    protected ViewGroup footerFixed;
    protected ViewGroup mContent;
    protected ViewGroup mBagLayout;
    protected View listEmptyView;
    protected A mAdapter;
    protected final List<T> mData = new ArrayList<>();

    /** Index of the first page. */
    protected int mPrimaryPageIndex = 1;
    /** Index of the page the next request asks for. */
    protected int pageIndex = 1;
    /** True until the first page has arrived. */
    protected boolean mFirstRequest = true;

    private boolean mEnableLoadMore = true;
    private boolean mAlwaysRefresh = true;

    @Override
    public int getLayoutId() {
        return R.layout.unity_lief_list_fragment;
    }

    /** Builds this page's adapter over {@link #mData}. */
    protected abstract A createAdapter();

    /** Asks for page {@link #pageIndex}; the result goes to {@link #loadListDate(List)}. */
    protected abstract void onNetRequest();

    // ---- switches, readable both as isX/getX ----

    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    public boolean getEnableLoadMore() {
        return mEnableLoadMore;
    }

    /** Whether reaching the end of the list asks for the next page. */
    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        applyLoadMore();
    }

    public boolean isAlwaysRefresh() {
        return mAlwaysRefresh;
    }

    public boolean getAlwaysRefresh() {
        return mAlwaysRefresh;
    }

    /** Whether the list is requested again each time the page becomes visible again. */
    public void setAlwaysRefresh(boolean alwaysRefresh) {
        mAlwaysRefresh = alwaysRefresh;
    }

    // ---- overridable parts ----

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public RecyclerView.ItemDecoration addItemDecoration() {
        return null;
    }

    /** Adds the list's own header and footer views to {@link #mAdapter}. */
    public void addHeaderAndFooterInList() {
    }

    /** Layout of the view shown in the list when it has no items. */
    public int getListEmptyLayout() {
        return R.layout.unity_lief_list_empty_view;
    }

    /** Prepares {@link #listEmptyView} for an empty list. */
    public void preEmptyView() {
        if (listEmptyView == null) {
            return;
        }
        View state = listEmptyView.findViewById(R.id.mStateLayout);
        if (state instanceof StateLayout) {
            ((StateLayout) state).showEmpty();
        }
    }

    /** Prepares {@link #listEmptyView} after a failed request, with the failure message. */
    public void preFailedView(String msg) {
        if (listEmptyView == null) {
            return;
        }
        View state = listEmptyView.findViewById(R.id.mStateLayout);
        if (state instanceof StateLayout) {
            ((StateLayout) state).setErrorText(msg);
            ((StateLayout) state).showError();
        }
    }

    /** Second init step, after the list is set up. */
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
    }

    // ---- set-up ----

    @Override
    protected void onInitView(@NonNull View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.unity_list_recycler);
        mSwipeRefreshLayout = view.findViewById(R.id.unity_list_refresh);
        mLoading = view.findViewById(R.id.unity_list_loading);
        headerFixed = view.findViewById(R.id.unity_list_header_fixed);
        footerFixed = view.findViewById(R.id.unity_list_footer_fixed);
        mContent = view.findViewById(R.id.unity_list_content);
        mBagLayout = view.findViewById(R.id.unity_list_bag);

        mAdapter = createAdapter();
        mRecyclerView.setLayoutManager(getLayoutManager());
        RecyclerView.ItemDecoration decoration = addItemDecoration();
        if (decoration != null) {
            mRecyclerView.addItemDecoration(decoration);
        }
        mAdapter.setOnItemClickListener(this);
        listEmptyView = LayoutInflater.from(view.getContext())
                .inflate(getListEmptyLayout(), mRecyclerView, false);
        mAdapter.setEmptyView(listEmptyView);
        // The empty view shows only once a request has answered with no items.
        mAdapter.setUseEmpty(false);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.unity_lief_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        BaseLoadMoreModule loadMore = loadMoreModule();
        if (loadMore != null) {
            loadMore.setOnLoadMoreListener(this::onNetRequest);
        }
        applyLoadMore();

        mLoading.setMRetryAction(() -> {
            mLoading.showLoading();
            pageIndex = mPrimaryPageIndex;
            onNetRequest();
            return kotlin.Unit.INSTANCE;
        });
        mLoading.setOnStateChangedListener((layout, state) -> {
            if (state == StateLayout.STATE_ERROR) {
                stopRefreshing();
                BaseLoadMoreModule module = loadMoreModule();
                if (module != null && module.isLoading()) {
                    module.loadMoreFail();
                }
                preFailedView(layout.getMErrorText());
            }
        });
        mLoading.showContent();

        addHeaderAndFooterInList();
        onInitView(savedInstanceState);
    }

    private BaseLoadMoreModule loadMoreModule() {
        if (mAdapter == null) {
            return null;
        }
        try {
            return mAdapter.getLoadMoreModule();
        } catch (Exception e) {
            // The adapter has no load-more module.
            return null;
        }
    }

    private void applyLoadMore() {
        BaseLoadMoreModule module = loadMoreModule();
        if (module != null) {
            module.setEnableLoadMore(mEnableLoadMore);
        }
    }

    private void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // ---- requests ----

    @Override
    protected void lazyInit() {
        super.lazyInit();
        mFirstRequest = true;
        pageIndex = mPrimaryPageIndex;
        if (mLoading != null) {
            mLoading.showLoading();
        }
        onNetRequest();
    }

    @Override
    public void onSupportVisible() {
        // The first visit is handled by lazyInit; later visits reload when asked to.
        boolean loadedBefore = isLoaded();
        super.onSupportVisible();
        if (mAlwaysRefresh && loadedBefore && !mFirstRequest) {
            pageIndex = mPrimaryPageIndex;
            onNetRequest();
        }
    }

    /** Pull-to-refresh: asks for the first page again. */
    public void onRefresh() {
        pageIndex = mPrimaryPageIndex;
        onNetRequest();
    }

    /**
     * Shows one page of items: the first page replaces the list, later pages are appended. An
     * empty first page shows the empty view; an empty later page ends load-more.
     */
    public void loadListDate(List<T> list) {
        if (mAdapter == null) {
            return;
        }
        // Without load-more every answer is the whole list.
        boolean firstPage = mFirstRequest || pageIndex == mPrimaryPageIndex || !mEnableLoadMore;
        Collection<T> items = list == null ? new ArrayList<>() : list;
        if (firstPage) {
            mAdapter.setUseEmpty(true);
            if (items.isEmpty()) {
                preEmptyView();
            }
            mAdapter.setList(items);
            // BRVAH's setList turns load-more back on.
            applyLoadMore();
        } else if (!items.isEmpty()) {
            mAdapter.addData(items);
        }
        mFirstRequest = false;
        if (!items.isEmpty()) {
            pageIndex++;
        }
        BaseLoadMoreModule module = loadMoreModule();
        if (module != null && mEnableLoadMore) {
            if (items.isEmpty()) {
                module.loadMoreEnd(firstPage);
            } else {
                module.loadMoreComplete();
            }
        }
        stopRefreshing();
        if (mLoading != null) {
            mLoading.showContent();
        }
    }

    /** Ends the refresh and load-more states without changing the list. */
    public void onEndUp() {
        mFirstRequest = false;
        stopRefreshing();
        BaseLoadMoreModule module = loadMoreModule();
        if (module != null && module.isLoading()) {
            module.loadMoreComplete();
        }
        if (mLoading != null) {
            mLoading.showContent();
        }
    }

    // ---- fixed parts ----

    /** Adds a layout to the fixed header above the list. */
    public View addFixedHeader(@LayoutRes int layoutId) {
        return inflateInto(headerFixed, layoutId);
    }

    /** Adds a layout to the fixed footer under the list. */
    public View addFixedFoot(@LayoutRes int layoutId) {
        return inflateInto(footerFixed, layoutId);
    }

    /** Adds a layout to the content layer over the list. */
    public View addFixedContent(@LayoutRes int layoutId) {
        return inflateInto(mContent, layoutId);
    }

    /** Adds a layout to the background layer behind the whole page. */
    public View addBagLayout(@LayoutRes int layoutId) {
        return inflateInto(mBagLayout, layoutId);
    }

    private View inflateInto(ViewGroup parent, int layoutId) {
        if (parent == null) {
            return null;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        parent.addView(view);
        return view;
    }
}
