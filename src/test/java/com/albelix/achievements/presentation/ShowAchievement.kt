/*
 * Provides helpers shared with the tests. open builds the detail activity from an optional id and
 * waits out loading, waitUntil pumps the main looper while polling, and shown flattens visible
 * views into texts and progress values.
 */
package com.albelix.achievements.presentation

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start, hosted by Robolectric: opens the screen for the id given as -Did=…, runs the main
// looper until its progress wheel is gone, and prints the texts and progress values it shows.
@RunWith(RobolectricTestRunner::class)
class ShowAchievement {
    @Test
    fun show() = shown(open(System.getProperty("id")).window.decorView).forEach(::println)

    companion object {
        fun open(id: String?): AchievementDetailActivity {
            // A null id adds no extra at all rather than an empty one.
            val intent = Intent().apply { id?.let { putExtra("detail_view_article_id", it) } }
            val activity = Robolectric.buildActivity(AchievementDetailActivity::class.java, intent).setup().get()
            waitUntil { !activity.progressWheel.isShown }
            return activity
        }

        fun waitUntil(done: () -> Boolean) {
            // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper
            // before each check so posted results are delivered.
            repeat(250) {
                shadowOf(getMainLooper()).idle()
                if (done()) return
                Thread.sleep(20)
            }
            throw AssertionError("timed out")
        }

        fun shown(view: View): List<Any> = when {
            // A hidden view hides its whole subtree.
            !view.isShown -> emptyList()
            // Empty texts are dropped, so blank labels do not appear in the list.
            view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
            // Indeterminate bars such as the progress wheel add nothing; the others add their
            // progress as an Int.
            view is ProgressBar -> if (view.isIndeterminate) emptyList() else listOf(view.progress)
            view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
