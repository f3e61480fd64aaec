/*
 * Turns the action bar's up arrow on or off; nothing happens without an action bar.
 */
package com.albelix.utils

import androidx.appcompat.app.AppCompatActivity

object ActionBarUtils {
    fun setActionBar(activity: AppCompatActivity, showBack: Boolean) {
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
    }
}
