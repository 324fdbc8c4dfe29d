/*
 * Shows purchase cards in a horizontal RecyclerView with a ScrollingPagerIndicator beneath it. The
 * constructor inflates the layout, sets a horizontal LinearLayoutManager, installs the adapter
 * from createAdapter, hands the RecyclerView to the indicator, and then calls the onInit hook.
 * showPurchases passes a SparseArray and one buy listener to PurchaseAdapter. The adapter builds a
 * PurchaseViewHolder for each entry in key order and picks the layout from each purchase's type.
 * showPurchases then makes the view visible and posts a call with the requested position when that
 * position is new.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.h;
import androidx.recyclerview.widget.n;

import com.fenlavo.billing.model.Purchase;
import com.fenlavo.billing.widget.PurchaseCardView;
import com.fenlavo.core.util.SparseArrayUtils;
import com.sdk.R;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class AppPurchasesView extends LinearLayout {

    protected RecyclerView recyclerView;
    protected ScrollingPagerIndicator pagerIndicator;
    protected PurchaseAdapter adapter;

    /**
     * A value of -1 means no page has been recorded yet, so the first non-negative in-range
     * position passed to showPurchases differs from it and is applied.
     */
    protected int currentPage = -1;

    public AppPurchasesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AppPurchasesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void init() {
        inflateViews();
        onInit();
    }

    /**
     * This runs from the constructor, so an overriding createAdapter executes before a subclass's
     * own field initializers have run. View.inflate with this as root attaches the layout and
     * returns this view, so the lookups search the inflated children.
     */
    protected void inflateViews() {
        setOrientation(LinearLayout.VERTICAL);
        View view = inflate(getContext(), R.layout.sdk_purchases_view, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.purchases_recycler_view);
        pagerIndicator = (ScrollingPagerIndicator) view.findViewById(R.id.purchases_indicator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        h snapHelper = new h();
        snapHelper.a(recyclerView);
        pagerIndicator.a(recyclerView);
    }

    protected void onInit() {

    }

    /**
     * Each call adds a new one-shot listener. At the first idle scroll state after it is added,
     * the listener refreshes every item with notifyDataSetChanged and removes itself, so listeners
     * from repeated calls stay registered until an idle state arrives.
     */
    protected void attachPageListener() {
        ((n) recyclerView.getItemAnimator()).a(false);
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

    protected PurchaseAdapter createAdapter() {
        return new PurchaseAdapter();
    }

    /**
     * Nothing changes when there is no adapter or the utility reports the array empty, so an empty
     * call leaves cards already shown in place. currentPosition is an index into key order, not a
     * key. For example, with size 3, currentPage -1 and position 2, the call is posted and
     * currentPage becomes 2; a repeat with 2, or any position of 3 or more, posts nothing.
     */
    public void showPurchases(SparseArray<Purchase> purchases,
                              PurchaseCardView.BuyRequestListener buyRequestListener,
                              int currentPosition) {
        if (adapter == null || !SparseArrayUtils.isNotEmpty(purchases)) {
            return;
        }
        adapter.setPurchases(purchases, buyRequestListener);
        int size = purchases.size();
        attachPageListener();
        setVisibility(VISIBLE);
        if (currentPosition < size && currentPosition != this.currentPage) {
            // The call is posted rather than made directly, so it runs on a later UI-thread pass,
            // after the adapter update has returned. currentPage is recorded now, not when the
            // runnable runs.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.c(currentPosition);
                }
            });
            this.currentPage = currentPosition;
        }
    }

    public static class PurchaseAdapter extends RecyclerView.Adapter<PurchaseViewHolder> {

        private SparseArray<Purchase> purchases = new SparseArray<>();
        private PurchaseCardView.BuyRequestListener buyRequest;

        @Override
        public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PurchaseViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            // View type 6 uses the donate layout
            if (viewType == 6) {
                view = inflater.inflate(R.layout.sdk_purchase_donate_layout, parent, false);
            } else {
                view = inflater.inflate(R.layout.sdk_purchase_layout, parent, false);
            }
            return new PurchaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PurchaseViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(PurchaseViewHolder holder, int position) {
            holder.bind(getPurchase(position), buyRequest);
        }

        @Override
        public int getItemCount() {
            return purchases.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The purchase's type doubles as the view type that createHolder checks.
            return getPurchase(position).getType();
        }

        /**
         * valueAt walks entries in ascending key order, so with keys {10, 3, 7}, positions 0, 1
         * and 2 give keys 3, 7 and 10.
         */
        private Purchase getPurchase(int position) {
            return purchases.valueAt(position);
        }

        /**
         * A non-empty array is kept by reference, not copied, so later changes by the caller show
         * up at the next bind. An empty one clears the stored array instead. The listener is
         * replaced in both cases.
         */
        public void setPurchases(SparseArray<Purchase> purchases,
                                 PurchaseCardView.BuyRequestListener buyRequestListener) {
            this.buyRequest = buyRequestListener;
            if (SparseArrayUtils.isEmpty(purchases)) {
                this.purchases.clear();
            } else {
                this.purchases = purchases;
            }
            notifyDataSetChanged();
        }
    }

    public static class PurchaseViewHolder extends RecyclerView.ViewHolder {
        protected PurchaseCardView purchaseCard;

        public PurchaseViewHolder(View itemView) {
            super(itemView);
            // Both item layouts need a PurchaseCardView with this id, because bind uses it without
            // a null check.
            purchaseCard = (PurchaseCardView) itemView.findViewById(R.id.purchase_card_view);
        }

        void bind(Purchase purchase,
                  PurchaseCardView.BuyRequestListener buyRequestListener) {
            purchaseCard.setPurchase(purchase);
            purchaseCard.setBuyRequest(buyRequestListener);
        }
    }

}
