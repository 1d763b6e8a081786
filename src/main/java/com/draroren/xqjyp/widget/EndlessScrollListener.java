package com.draroren.xqjyp.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls {@link #onLoadMore()} once when the list is scrolled to its last item, and again only
 * after the list has grown. Without a manager given, the RecyclerView's own is used.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    /**
     * loading starts true, so the first scroll over a non-empty list only records its count; after
     * that, onLoadMore fires at most once until the count rises above previousTotal.
     */
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Looked up on every call, so a manager set on the RecyclerView later is still found; a
        // manager that isn't linear is ignored.
        LinearLayoutManager manager = layoutManager;
        if (manager == null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        if (manager == null) {
            return;
        }
        int totalItemCount = manager.getItemCount();
        int lastVisibleItem = manager.findLastVisibleItemPosition();
        // A load is over only once the count grows; a load that adds no items keeps loading true,
        // so onLoadMore is not called again.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // An empty list reports last position -1, which would pass the second test; totalItemCount
        // > 0 keeps it from asking for more.
        if (!loading && totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
            loading = true;
            onLoadMore();
        }
    }

    /** Starts over, e.g. after a refresh: previousTotal items counted, loading as given. */
    public void reset(int previousTotal, boolean loading) {
        this.previousTotal = previousTotal;
        this.loading = loading;
    }

    public abstract void onLoadMore();
}
