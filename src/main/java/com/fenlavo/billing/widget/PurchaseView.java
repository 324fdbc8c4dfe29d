/*
 * A purchase screen with header, details, body and footer texts, three PurchaseButtons and an
 * animated badge. Each text setter hides its view when the text is empty or null. The footer is
 * rendered as HTML with tappable links. setProducts picks a button by product type, not by list
 * position. bindProduct also drives the single shared badge view. The initial selection checks the
 * third button and makes its text white.
 */
package com.fenlavo.billing.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.product.PurchaseResult;
import app.model.Id;
import app.model.Layout;
import app.util.ViewAnimations;
import media.StringUtils;

import java.util.List;

public class PurchaseView extends BaseProductView {

    protected TextView headerView;
    protected TextView detailsView;
    protected TextView bodyView;
    protected TextView footerView;

    protected PurchaseButton firstButton;
    protected PurchaseButton secondButton;
    protected PurchaseButton thirdButton;

    /**
     * One badge view is shared by all three buttons, so the last product bound decides its text
     * and visibility.
     */
    protected TextView badgeView;
    /**
     * Kept so that a later bind does not restart a wobble that is already running.
     */
    protected AnimatorSet badgeAnimator;

    public PurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the base constructor after bindViews. The third button starts checked with white
     * text, and the first two start unchecked.
     */
    @Override
    protected void resetSelection() {
        thirdButton.setTextColor(Color.WHITE);
        secondButton.setChecked(false);
        thirdButton.setChecked(true);
        firstButton.setChecked(false);
    }

    @Override
    protected void bindViews() {
        setOrientation(LinearLayout.VERTICAL);
        View view = LinearLayout.inflate(getContext(), Layout.purchaseView, this);
        findViews(view);
    }

    protected void bindButton(PurchaseButton button, PurchaseResult product) {
        if (product == null || product.isHidden()) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        bindProduct(button, product);
    }

    protected void findViews(View view) {
        headerView = view.findViewById(Id.header);
        detailsView = view.findViewById(Id.details);
        bodyView = view.findViewById(Id.body);
        footerView = view.findViewById(Id.footer);
        firstButton = view.findViewById(Id.firstPurchaseButton);
        secondButton = view.findViewById(Id.secondPurchaseButton);
        thirdButton = view.findViewById(Id.thirdPurchaseButton);
        badgeView = view.findViewById(Id.badge);
    }


    @Override
    public void setDetails(CharSequence text) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view.
        if (TextUtils.isEmpty(text)) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setText(text);
        }
    }

    @Override
    public void setBody(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(text);
        }
    }

    @Override
    public void setHeader(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerView.setText(text);
        }
    }

    @Override
    public void setFooter(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            // LinkMovementMethod makes links in the HTML footer respond to taps.
            footerView.setMovementMethod(LinkMovementMethod.getInstance());
            StringUtils.setHtmlText(footerView, text.toString());
        }
    }

    @Override
    public void setProducts(List<PurchaseResult> products) {
        // products must be non-null. Type 7 goes to the first button, type 3 to the second and
        // type 6 to the third, and other types are skipped. If two products share a type, the
        // later one wins. A button whose type never appears keeps its earlier state.
        for (PurchaseResult product : products) {
            int type = product.getType();
            if (type == 7) {
                bindButton(firstButton, product);
            } else if (type == 3) {
                bindButton(secondButton, product);
            } else if (type == 6) {
                bindButton(thirdButton, product);
            }
        }
    }

    protected void bindProduct(PurchaseButton button, final PurchaseResult product) {
        button.setProduct(product);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClicked(v, product);
            }
        });

        // Because the badge is shared, a product without a badge hides it even after an earlier
        // product showed it. For example, with type 7 carrying a badge followed by type 3 without
        // one, the badge ends up hidden.
        if (product.hasBadge()) {
            BadgeStyles.apply(badgeView, false);
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(product.getBadge());
            // keep an animation that is already playing
            if (badgeAnimator != null && badgeAnimator.isRunning()) {
                return;
            }
            // A 1500 ms wobble that starts after a 300 ms delay.
            badgeAnimator = ViewAnimations.createWobbleAnimation(1500L, badgeView);
            badgeAnimator.setStartDelay(300L);
            badgeAnimator.start();
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
