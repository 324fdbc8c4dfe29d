/*
 * A checkable shaped button showing a product's title, details and price, plus a divider text.
 * inflateContent overrides a hook of CheckableShapeLayout: it inflates the layout into this view
 * and finds the four text views. setProduct and setTextColor use those views without null checks.
 * The getters expose the views for outside styling.
 */
package com.fenlavo.billing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlavo.view.widget.shaper.CheckableShapeLayout;

import app.billing.product.PurchaseResult;
import app.model.Dimen;
import app.model.Id;
import app.model.Layout;
import media.StringUtils;

public class PurchaseButton extends CheckableShapeLayout {

    protected TextView titleView;
    protected TextView detailsView;
    protected TextView priceView;
    protected TextView dividerView;

    public PurchaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateContent(Context context) {
        View view = FrameLayout.inflate(context, Layout.purchaseButton, this);
        titleView = view.findViewById(Id.purchaseTitle);
        detailsView = view.findViewById(Id.purchaseDetails);
        priceView = view.findViewById(Id.purchasePrice);
        dividerView = view.findViewById(Id.purchaseDivider);
    }

    public TextView getDetailsTextView() {
        return detailsView;
    }


    public TextView getDividerTextView() {
        return dividerView;
    }

    public TextView getPriceTextView() {
        return priceView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * When StringUtils.isLong reports the price as long, the long-price dimension is used.
     * getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to keep it from
     * being scaled a second time.
     */
    public void setProduct(PurchaseResult product) {
        titleView.setText(product.getTitle());
        detailsView.setText(product.getDetails());
        CharSequence price = product.getPrice();
        float priceTextSize = StringUtils.isLong(price) ?
                getResources().getDimension(Dimen.priceTextSizeLong) :
                getResources().getDimension(Dimen.priceTextSize);
        priceView.setText(price);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
    }

    /**
     * One color is applied to all four text views, the divider included.
     */
    public void setTextColor(int color) {
        titleView.setTextColor(color);
        detailsView.setTextColor(color);
        priceView.setTextColor(color);
        dividerView.setTextColor(color);
    }

}
