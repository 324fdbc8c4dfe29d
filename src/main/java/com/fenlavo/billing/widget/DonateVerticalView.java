/*
 * A donation layout with a header, a details line and up to three PurchaseButtons, each showing a
 * product's title, details and price. bindViews inflates the layout and finds the views from the
 * base constructor, before resetSelection unchecks all three buttons. setProducts maps list
 * positions 0, 1 and 2 to the buttons. Body and footer text are ignored.
 */
package com.fenlavo.billing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.product.PurchaseResult;
import app.model.Id;
import app.model.Layout;
import media.CollectionUtils;

import java.util.List;

public class DonateVerticalView extends BaseProductView {

    protected TextView headerView;
    protected TextView detailsView;

    protected PurchaseButton firstButton;
    protected PurchaseButton secondButton;
    protected PurchaseButton thirdButton;

    public DonateVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void resetSelection() {
        firstButton.setChecked(false);
        secondButton.setChecked(false);
        thirdButton.setChecked(false);
    }

    @Override
    protected void bindViews() {
        setOrientation(LinearLayout.VERTICAL);
        View view = LinearLayout.inflate(getContext(), Layout.donateVertical, this);
        headerView = view.findViewById(Id.header);
        detailsView = view.findViewById(Id.details);
        firstButton = view.findViewById(Id.firstButton);
        secondButton = view.findViewById(Id.secondButton);
        thirdButton = view.findViewById(Id.thirdButton);
    }

    /**
     * A missing or hidden product sets its button to GONE. Otherwise the button is made visible
     * and bound to the product.
     */
    protected void bindButton(PurchaseButton button, PurchaseResult product) {
        if (product == null || product.isHidden()) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        setupButton(button, product);
    }

    /**
     * setProduct fills the button's title, details and sized price. Setting the click listener
     * again replaces the previous one, so repeated binds leave one handler.
     */
    protected void setupButton(PurchaseButton button, final PurchaseResult product) {
        button.setProduct(product);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClicked(v, product);
            }
        });
    }

    @Override
    public void setDetails(CharSequence text) {
        detailsView.setText(text);
    }

    /**
     * This class has no body field, so body text from bindItem is dropped.
     */
    @Override
    public void setBody(CharSequence text) {
    }

    @Override
    public void setHeader(CharSequence text) {
        headerView.setText(text);
    }


    @Override
    public void setFooter(CharSequence text) {
    }

    /**
     * Positions past the list's end leave that button hidden. For example, with a one-product list
     * only the first button shows.
     */
    @Override
    public void setProducts(List<PurchaseResult> products) {
        PurchaseResult firstProduct = CollectionUtils.getOrNull(products, 0);
        PurchaseResult secondProduct = CollectionUtils.getOrNull(products, 1);
        PurchaseResult thirdProduct = CollectionUtils.getOrNull(products, 2);
        bindButton(firstButton, firstProduct);
        bindButton(secondButton, secondProduct);
        bindButton(thirdButton, thirdProduct);
    }


}
