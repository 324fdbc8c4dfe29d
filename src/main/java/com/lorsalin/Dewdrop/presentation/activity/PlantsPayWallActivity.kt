/*
 * Shows the paywall for the product stored at key 2 of the loaded products, and closes the screen
 * when that product is absent or cannot be bound.
 */
package com.lorsalin.Dewdrop.presentation.activity

import android.util.SparseArray

import app.billing.product.AppVersion

import app.activity.PayWallActivity

import media.CollectionUtils

class PlantsPayWallActivity : PayWallActivity() {

    override fun onProductsLoaded(productIds: SparseArray<AppVersion>?) {
        if (CollectionUtils.isEmpty(productIds)) {
            finish()
        }

        val product = productIds!!.get(2)
        if (product == null) {
            finish()
            return
        }

        val bound = payWallView.bindItem(product)
        if (!bound) {
            finish()
        }
    }
}
