/*
 * Holds the app's style values in one instance shared by every caller of getInstance.
 */
package com.albelix.utils

import android.graphics.Color

/** The app's style. */
class MFStyle private constructor() {
    val accentColor = Color.rgb(0x00, 0x89, 0x7B)

    companion object {
        private val instance = MFStyle()

        fun getInstance() = instance
    }
}
