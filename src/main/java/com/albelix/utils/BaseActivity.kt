package com.albelix.utils

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

/** The app's base activity: its styled action bar, a progress wheel over the content and its module. */
open class BaseActivity : AppCompatActivity() {
    var module: Any? = null

    /**
     * Throws when the theme gives the activity no support action bar.
     */
    val activeActionBar: ActionBar
        get() = supportActionBar!!

    /**
     * Created on first use and then added centred over the content, so showing or hiding it first
     * creates it.
     */
    val progressWheel: ProgressBar by lazy {
        ProgressBar(this).also {
            findViewById<FrameLayout>(android.R.id.content).addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
    }

    fun updateActionBar() = activeActionBar.setBackgroundDrawable(ColorDrawable(MFStyle.getInstance().accentColor))

    fun showProgressWheel() {
        progressWheel.visibility = View.VISIBLE
    }

    /**
     * The wheel is hidden at once whatever animated says.
     */
    @Suppress("UNUSED_PARAMETER")
    fun hideProgressWheel(animated: Boolean) {
        progressWheel.visibility = View.GONE
    }

    // The action bar's back arrow closes the screen.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
