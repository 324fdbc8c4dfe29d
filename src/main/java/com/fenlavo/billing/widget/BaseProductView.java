/*
 * An abstract base for billing views that show text fields and a set of purchasable products. The
 * constructor calls initialize, which binds the child views and then resets the selection.
 * Subclass overrides therefore run during the base constructor, before any subclass field
 * initializers. bindItem pushes an item's header, details, body, footer and products into the
 * abstract setters. onProductClicked turns a tap into a buy request.
 */
package com.fenlavo.billing.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.billing.product.AppVersion;
import app.billing.product.PurchaseResult;
import app.util.ViewAnimations;

import java.util.List;

public abstract class BaseProductView extends LinearLayout {

    protected BuyRequestListener buyRequestListener;

    public BaseProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        bindViews();
        resetSelection();
    }

    protected abstract void bindViews();

    protected abstract void resetSelection();

    /**
     * A promoted product bounces and is requested whether or not it has a SKU. Any other product
     * shakes when its SKU is null or empty, and is requested only when a SKU is present. Without a
     * listener the animation still plays, but nothing is requested.
     */
    protected void onProductClicked(View view, PurchaseResult product) {
        String sku = product.getSku();
        if (product.isPromoted()) {
            ViewAnimations.playBounce(view);
            if (buyRequestListener != null) {
                buyRequestListener.onBuyRequested(product);
            }
        } else {
            // a product without a SKU cannot be bought
            if (TextUtils.isEmpty(sku)) {
                ViewAnimations.shake(view);
            } else {
                if (buyRequestListener != null) {
                    buyRequestListener.onBuyRequested(product);
                }
            }
        }
    }

    /**
     * For a null or empty item, nothing changes and false is returned. Otherwise all five setters
     * are called in this order and true is returned.
     */
    public boolean bindItem(AppVersion item) {
        if (item == null || item.isEmpty()) {
            return false;
        }
        setHeader(item.getHeader());
        setDetails(item.getDetails());
        setBody(item.getBody());
        setFooter(item.getFooter());
        setProducts(item.getProducts());
        return true;
    }

    public void setBuyRequest(BuyRequestListener listener) {
        buyRequestListener = listener;
    }

    public abstract void setHeader(CharSequence text);

    public abstract void setDetails(CharSequence text);

    public abstract void setBody(CharSequence text);

    public abstract void setFooter(CharSequence text);

    public abstract void setProducts(List<PurchaseResult> products);

    public interface BuyRequestListener {

        void onBuyRequested(PurchaseResult product);

    }

}
