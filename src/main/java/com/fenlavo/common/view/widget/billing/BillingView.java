/*
 * Builds a horizontal, page-snapping product carousel with a pager indicator when it is
 * constructed: it inflates its layout, then wires the RecyclerView to a BillingAdapter. bind
 * pushes products and a buy listener into the adapter and shows the view. It smooth-scrolls to a
 * requested position only when that position differs from the last one it scrolled to. Each bind
 * also adds a one-shot scroll listener that refreshes the adapter once scrolling settles.
 */
package com.fenlavo.common.view.widget.billing;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.billing.product.AppVersion;

import com.fenlavo.billing.widget.BaseProductView;

import media.CollectionUtils;

import billingres.CampaignIds;
import billingres.CampaignLayoutIds;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class BillingView extends LinearLayout {

    protected RecyclerView recyclerView;
    protected ScrollingPagerIndicator pagerIndicator;

    protected BillingAdapter adapter;
    /**
     * Holds the last position bind scrolled to. It starts at -1 so that any first valid index
     * counts as new.
     */
    protected int selectedPosition = -1;

    public BillingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    protected void attachScrollListener() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                    recyclerView.removeOnScrollListener(this);
                }
            }
        });
    }

    protected BillingAdapter createAdapter() {
        return new BillingAdapter();
    }

    protected void setupViews() {
        // inflateLayout must run first because setupRecycler uses the recycler and indicator it
        // looks up. Both run from the constructor, so a subclass's createAdapter override runs
        // before that subclass's own fields are initialized.
        inflateLayout();
        setupRecycler();
    }

    protected void inflateLayout() {
        setOrientation(VERTICAL);
        final View view = inflate(getContext(), CampaignLayoutIds.view_billing, this);
        recyclerView = view.findViewById(CampaignIds.billing_recycler_view);
        pagerIndicator = view.findViewById(CampaignIds.billing_pager_indicator);
    }

    public void bind(SparseArray<AppVersion> items,
                     BaseProductView.BuyRequestListener buyRequest,
                     int selectedPosition) {
        // A null adapter or empty items leaves the view untouched, including its visibility.
        if (adapter != null && CollectionUtils.isNotEmpty(items)) {
            adapter.setItems(items, buyRequest);
            final int size = items.size();
            attachScrollListener();
            setVisibility(VISIBLE);
            // Example: with 3 items and a previous position of 0, passing 2 schedules a scroll and
            // records 2, while passing 2 again, or 3, does nothing. The scroll is posted, so it
            // runs later on the UI thread, after setItems has requested the refresh.
            if (selectedPosition < size && selectedPosition != this.selectedPosition) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(selectedPosition);
                    }
                });
                this.selectedPosition = selectedPosition;
            }
        }
    }

    protected void setupRecycler() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // PagerSnapHelper settles the list one item at a time, and the indicator tracks the same
        // recycler.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        pagerIndicator.attachToRecyclerView(recyclerView);
    }

}
