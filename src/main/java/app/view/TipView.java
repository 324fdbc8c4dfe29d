/*
 * Text view with only the code constructor, so it can't be inflated from XML.
 */
package app.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text line set from code: the splash title and the tip at the foot of the drawer.
 */
public class TipView extends AppCompatTextView {

    public TipView(Context context) {
        super(context);
    }
}
