/*
 * Styles a badge TextView in place: a new rounded GradientDrawable filled with one badge colour
 * becomes its background, and the other colour becomes its text, with the two exchanged when
 * inverted.
 */
package com.fenlavo.billing.widget;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorsalin.Dewdrop.R;

/**
 * The look of a product badge: a rounded label in the badge colours, swapped when inverted.
 */
final class BadgeStyles {

    private BadgeStyles() {
    }

    static void apply(TextView badge, boolean inverted) {
        // Not inverted gives a badge_background fill with badge_text letters; inverted gives a
        // badge_text fill with badge_background letters.
        int background = ContextCompat.getColor(badge.getContext(), inverted ? R.color.badge_text : R.color.badge_background);
        int text = ContextCompat.getColor(badge.getContext(), inverted ? R.color.badge_background : R.color.badge_text);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(badge.getResources().getDimension(R.dimen.shape_corner_radius));
        badge.setBackground(shape);
        badge.setTextColor(text);
    }
}
