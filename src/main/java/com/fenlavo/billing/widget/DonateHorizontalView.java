/*
 * A donation layout with a header, a details line and up to three CheckedButtons labelled with
 * prices. bindViews inflates the layout and finds the views. It runs from the base constructor, so
 * the button fields are set before resetSelection unchecks all three. setProducts maps list
 * positions 0, 1 and 2 to the three buttons. Body and footer text are dropped.
 */
package com.fenlavo.billing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavo.view.widget.shaper.CheckedButton;

import app.billing.product.PurchaseResult;
import app.model.Id;
import app.model.Layout;
import media.CollectionUtils;

import java.util.List;

public class DonateHorizontalView extends BaseProductView {

    protected TextView headerView;
    protected TextView detailsView;

    protected CheckedButton firstButton;
    protected CheckedButton secondButton;
    protected CheckedButton thirdButton;

    public DonateHorizontalView(Context context, AttributeSet attrs) {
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
        View view = LinearLayout.inflate(getContext(), Layout.donateHorizontal, this);
        headerView = view.findViewById(Id.header);
        detailsView = view.findViewById(Id.details);
        firstButton = view.findViewById(Id.firstButton);
        secondButton = view.findViewById(Id.secondButton);
        thirdButton = view.findViewById(Id.thirdButton);
    }

    /**
     * A missing or hidden product hides its button with GONE, so it takes no space. Otherwise the
     * button is shown and rebound to the product.
     */
    protected void bindButton(CheckedButton button, PurchaseResult product) {
        if (product == null || product.isHidden()) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        setupButton(button, product);
    }

    /**
     * The label is the product's price. Each call replaces the button's click listener, so
     * rebinding does not stack handlers.
     */
    protected void setupButton(CheckedButton button, final PurchaseResult product) {
        button.setLabel(product.getPrice());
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
     * This class has no body field, so body text passed in by bindItem is dropped.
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
     * Wherever getOrNull yields null, bindButton hides that button. For example, with a
     * two-product list the third button is hidden.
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
