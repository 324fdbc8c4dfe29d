/*
 * Holds one product item view. The product widget is looked up once when the holder is created,
 * and each bind hands it the AppVersion to show and the buy listener to use.
 */
package com.fenlavo.common.view.widget.billing;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.product.AppVersion;

import billingres.CampaignIds;

import com.fenlavo.billing.widget.BaseProductView;

public class BillingViewHolder extends RecyclerView.ViewHolder {

    protected BaseProductView billingView;

    public BillingViewHolder(View itemView) {
        super(itemView);
        billingView = findBillingView(itemView);
    }

    protected BaseProductView findBillingView(View itemView) {
        return itemView.findViewById(CampaignIds.product_view);
    }

    void bind(AppVersion appVersion, BaseProductView.BuyRequestListener listener) {
        billingView.bindItem(appVersion);
        billingView.setBuyRequest(listener);
    }

}
