/*
 * A billing list view that turns off change animations and, once the first scroll comes to rest,
 * refreshes the whole adapter 300 ms later. The scroll listener removes itself on that first idle
 * state, so each attachScrollListener call produces at most one delayed refresh.
 */
package com.fenlavo.common.view.widget.billing

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

class PurchasesView2 constructor(context: Context?, attrs: AttributeSet?) : BillingView(context, attrs) {

    /**
     * The safe cast leaves the listener setup unaffected when the RecyclerView has no item
     * animator.
     */
    override fun attachScrollListener() {
        (recyclerView.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false

        recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The refresh is posted rather than run inline, so it happens 300 ms after
                        // scrolling has stopped.
                        recyclerView.postDelayed(
                            { adapter.notifyDataSetChanged() },
                            300
                        )
                        // Removing itself here makes the refresh happen only once per attach call.
                        recyclerView.removeOnScrollListener(this)
                    }
                }
            }
        )
    }
}
