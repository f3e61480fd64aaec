/*
 * Drives AchievementDetailActivity under Robolectric against a local HTTP server on port 8080,
 * which serves files from stubs/ or per-path overrides. Each test opens the screen through the
 * ShowAchievement helpers, which wait for loading to end. It then compares the flattened list of
 * visible texts and progress values. A latch lets a test hold every request so it can see the
 * loading state. The server starts before each test and stops after it, so port 8080 must be free.
 */
package com.albelix.achievements.presentation

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albelix.achievements.presentation.ShowAchievement.Companion.open
import com.albelix.achievements.presentation.ShowAchievement.Companion.shown
import com.albelix.achievements.presentation.ShowAchievement.Companion.waitUntil
import com.albelix.myfitapplib.R
import com.albelix.utils.MFStyle
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AchievementDetailActivityTest {
    /**
     * Bodies keyed by request path that take precedence over stub files, so a test can change the
     * server's answer partway through.
     */
    private val changed = ConcurrentHashMap<String, String>()
    /**
     * With a count of zero, requests pass at once; a test swaps in a count of one to hold the
     * server until it counts down.
     */
    private var gate = CountDownLatch(0)
    /**
     * Binds port 8080 when the test instance is built; a backlog of 0 leaves the queue length to
     * the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(8080), 0)

    // Serves stubs/, or a changed achievement, where the server setting points.
    @Before
    fun startServer() {
        server.createContext("/") { exchange ->
            gate.await()
            val path = exchange.requestURI.path
            // A request for /achievements/1 reads stubs/achievements/1, relative to the working
            // directory, unless changed holds that path.
            val body = changed[path]?.toByteArray() ?: File("stubs$path").takeIf { it.isFile }?.readBytes()
            // A missing body gets 404 with length -1, meaning no body follows; the screen then
            // reports the status line "404 Not Found".
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { it.write(body ?: ByteArray(0)) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private val AchievementDetailActivity.shown get() = shown(window.decorView)

    @Test
    fun showsAchievement() {
        val activity = open("1")
        // open waits only for the progress wheel, so the test also waits for the image view to
        // hold a decoded bitmap.
        waitUntil { activity.imageView.drawable is BitmapDrawable }
        assertEquals(listOf("Marathon Runner", "Run 42 km in a month."), activity.shown.take(2))
        assertEquals(48, (activity.imageView.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun showsTotalAndSplitProgressOnlyWhenGiven() {
        val activity = open("1")
        // Runs the main-looper tasks scheduled within the next two seconds before the screen is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Strings and Int progress values mix here: 67 is a bar's progress and "67%" its label,
        // and a split row with progress 0 still shows its bar.
        assertEquals(listOf("Marathon Runner", "Run 42 km in a month.", 67, "67%", "28.5 of 42 km", "Weekly distance",
            "Week 1", 80, "8.4 km", "Week 2", 0, "none"), activity.shown)
        // Child 1 of the split list is the second row; the row's second child holds the bar as its
        // first child.
        val row = activity.findViewById<LinearLayout>(R.id.splitProgressList).getChildAt(1) as LinearLayout
        val bar = (row.getChildAt(1) as LinearLayout).getChildAt(0) as ProgressBar
        assertEquals(MFStyle.getInstance().accentColor, bar.progressTintList!!.defaultColor)
        // For id 2 only the name and description are visible, so no progress views appear.
        assertEquals(listOf("Early Bird", "Work out before 7 am."), open("2").shown)
    }

    @Test
    fun showsProgressWheelWhileLoading() {
        // Holds every server request until countDown, so the wheel stays visible while the load is
        // pending.
        gate = CountDownLatch(1)
        val intent = Intent().putExtra("detail_view_article_id", "2")
        // Built directly rather than through open, which would wait for the wheel to vanish and
        // time out while the gate is closed.
        val activity = Robolectric.buildActivity(AchievementDetailActivity::class.java, intent).setup().get()
        assertTrue(activity.progressWheel.isShown)
        gate.countDown()
        waitUntil { !activity.progressWheel.isShown && activity.shown.firstOrNull() == "Early Bird" }
    }

    @Test
    fun showsLoadErrorsInSnackbar() {
        // Id 9 has no stub, so the server answers 404 and the shown text carries that status line.
        assertEquals(listOf("Could not load the achievement: 404 Not Found"), open("9").shown)
        // With the server stopped the connection fails, so only the error text's prefix is fixed.
        server.stop(0)
        val noServer = open("1")
        assertTrue(noServer.shown.single().toString().startsWith("Could not load the achievement: "))
        // The wheel is hidden after a failed load as well.
        assertFalse(noServer.progressWheel.isShown)
    }

    @Test
    fun refreshReloadsTheAchievement() {
        val activity = open("2")
        // Set after the first load, so only the refresh receives the new body.
        changed["/achievements/2"] = """{"name":"Night Owl"}"""
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Puts the layout in the refreshing state a swipe would, so the test can check that the
        // screen clears it.
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refreshing flag is already cleared here, before the reload has finished.
        assertFalse(layout.isRefreshing)
        // Only the name shows, since the override JSON leaves every other field null.
        waitUntil { activity.shown == listOf("Night Owl") }
    }

    @Test
    fun backArrowWithEmptyTitleClosesTheScreen() {
        // No id extra is given, so the title comes out empty.
        val activity = open(null)
        assertEquals("", activity.activeActionBar.title)
        // The up arrow is the toolbar's ImageButton child; clicking it reaches
        // onSupportNavigateUp, which calls finish.
        val toolbar = activity.findViewById<Toolbar>(R.id.action_bar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutIdLoadsNothingAndShowsNoError() = assertEquals(listOf<Any>(), open(null).shown)
}
