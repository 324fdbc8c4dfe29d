/*
 * Paywall view that inflates its own vertical layout and fills the PurchaseView fields from it:
 * header, details, body, footer, three option buttons and a badge, plus its own terms text.
 * bindViews inflates the layout into this view and then calls findViews, so termsTextView and the
 * other fields are usable only after that. Body bullets are rewritten as check marks, and the
 * terms are either shown as clickable HTML or hidden when empty.
 */
package com.fenlavo.billing.widget

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.model.Dimen
import app.model.Id
import app.model.Layout

import media.StringUtils

open class PurchaseOptionView : PurchaseView {
    protected lateinit var termsTextView: TextView

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * After the base reset, the second and third buttons get their title size back from the
     * paywall dimension, applied in pixels.
     */
    override fun resetSelection() {
        super.resetSelection()
        val titleSize = resources.getDimension(Dimen.paywall_button_title_size)
        thirdButton.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        secondButton.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
    }

    override fun bindViews() {
        orientation = LinearLayout.VERTICAL
        val root = LinearLayout.inflate(context, Layout.purchase_option_view, this)
        findViews(root)
    }

    override fun findViews(view: View) {
        headerView = view.findViewById(Id.paywall_header_textview)
        detailsView = view.findViewById(Id.paywall_details_textview)
        bodyView = view.findViewById(Id.paywall_body_textview)
        footerView = view.findViewById(Id.paywall_footer_textview)
        firstButton = view.findViewById(Id.paywall_first_button)
        secondButton = view.findViewById(Id.paywall_second_button)
        thirdButton = view.findViewById(Id.paywall_third_button)
        badgeView = view.findViewById(Id.paywall_badge_textview)
        // The non-null assertion throws if the layout has no terms view, unlike the other lookups.
        termsTextView = view.findViewById<TextView>(Id.paywall_terms_textview)!!
    }

    override fun setBody(body: CharSequence?) {
        var text = body?.toString()
        // Worked example: "• Sync" becomes "✓  Sync" with two spaces, and a null body stays null.
        text = text?.replace("•", "✓  ")
        super.setBody(text)
    }

    open fun setTerms(terms: String?) {
        if (terms == null || terms.isEmpty()) {
            termsTextView.visibility = GONE
        } else {
            termsTextView.visibility = VISIBLE
            // The link movement method lets links in the HTML terms respond to taps.
            termsTextView.movementMethod = LinkMovementMethod.getInstance()
            StringUtils.setHtmlText(termsTextView, terms)
        }
    }
}
