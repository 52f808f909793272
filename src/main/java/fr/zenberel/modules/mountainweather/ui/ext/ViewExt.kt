/*
 * Visibility toggles; hidden views use GONE and so take no layout space.
 */
package fr.zenberel.modules.mountainweather.ui.ext

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show(show: Boolean) {
    if (show) show() else hide()
}
