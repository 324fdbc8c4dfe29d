/*
 * Forwards taps on its two child views, the action and the close button, to a single listener set
 * from outside.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsalin.Dewdrop.R;

/**
 * The campaign card: a message with an action and a close button, both told to the listener.
 */
public class CampaignCard extends LinearLayout {

    private Listener listener;

    public CampaignCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up once inflation has finished, so the card's layout must
        // contain both campaign_action and campaign_close. The listener field is read at tap time,
        // so setListener may come before or after inflation, and a tap with no listener set does
        // nothing.
        findViewById(R.id.campaign_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onActionClick();
                }
            }
        });
        findViewById(R.id.campaign_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onActionClick();

        void onCloseClick();
    }
}
