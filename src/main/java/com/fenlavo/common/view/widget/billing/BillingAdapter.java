/*
 * Feeds AppVersion products from a SparseArray into a RecyclerView and picks one of two item
 * layouts from each product's view type. Each holder gets its product plus one shared buy
 * listener, and setItems swaps the data and the listener together and then redraws the whole list.
 */
package com.fenlavo.common.view.widget.billing;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.product.AppVersion;

import com.fenlavo.billing.widget.BaseProductView;

import media.CollectionUtils;

import billingres.CampaignLayoutIds;

public class BillingAdapter extends RecyclerView.Adapter<BillingViewHolder> {

    protected SparseArray<AppVersion> items;
    protected BaseProductView.BuyRequestListener buyRequest;

    public BillingAdapter() {
        items = new SparseArray<>();
    }

    private AppVersion getItem(int position) {
        // Positions are SparseArray indices, and those follow ascending key order: with keys 7 and
        // 2, key 2 is at position 0.
        return items.valueAt(position);
    }

    @Override
    public void onBindViewHolder(BillingViewHolder holder, int position) {
        holder.bind(getItem(position), buyRequest);
    }

    @Override
    public BillingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // View type 6 from AppVersion.getViewType selects the alternate product layout, and any
        // other value uses the default one.
        if (viewType == 6) {
            view = LayoutInflater.from(parent.getContext()).inflate(CampaignLayoutIds.item_product_alternate, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(CampaignLayoutIds.item_product, parent, false);
        }
        return new BillingViewHolder(view);
    }

    public void setItems(SparseArray<AppVersion> items, BaseProductView.BuyRequestListener buyRequest) {
        this.buyRequest = buyRequest;
        // Empty input clears the held array instead of taking the argument, so items stays
        // non-null. Non-empty input is held by reference, not copied.
        if (CollectionUtils.isEmpty(items)) {
            this.items.clear();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

}
