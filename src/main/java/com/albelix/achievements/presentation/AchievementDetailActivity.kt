/*
 * Shows one achievement's detail screen by reading an id from the launching intent, handing it to
 * AchievementDetailViewModel and drawing whatever the view model publishes. The views are looked
 * up first. Observers on isLoading, showError and badgeInfo are registered next, and only then is
 * the id given to the view model. Each badgeInfo value fills the title, description and overall
 * progress, and builds one row per split-progress detail at runtime. Pull-to-refresh gives the
 * same id to the view model again, and every progress bar animates to its value over one second.
 */
package com.albelix.achievements.presentation

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.albelix.achievements.viewmodel.AchievementDetailViewModel
import com.albelix.module.AchievementsModule
import com.albelix.myfitapplib.R
import com.albelix.utils.ActionBarUtils
import com.albelix.utils.BaseActivity
import com.albelix.utils.MFStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AchievementDetailActivity : BaseActivity() {
    private lateinit var viewModel: AchievementDetailViewModel
    private lateinit var titleLabel: TextView
    private lateinit var descriptionLabel: TextView
    lateinit var imageView: ImageView
    private lateinit var totalProgressBar: ProgressBar
    private lateinit var totalProgressLabel: TextView
    private lateinit var totalProgressContainer: LinearLayout

    /**
     * Stays null when the intent has no such extra, and then the view model is never given an id,
     * either in onCreate or on refresh.
     */
    private var achievementId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achievements_detail)
        ActionBarUtils.setActionBar(this, true)
        updateActionBar()
        activeActionBar.title = ""

        // On a newly created activity this field is always null here, so the extra is read on
        // every onCreate.
        if (achievementId == null) {
            try {
                achievementId = intent.getStringExtra("detail_view_article_id")
            } catch (e: NullPointerException) {
            }
        }

        viewModel = ViewModelProvider(this).get(AchievementDetailViewModel::class.java)

        // Must run before the observers are registered, because the badgeInfo observer writes to
        // the lateinit views assigned here, and touching them earlier throws
        // UninitializedPropertyAccessException.
        setViews()

        viewModel.isLoading.observe(this) {
            if (!it) {
                hideProgressWheel(false)
            } else {
                showProgressWheel()
            }

        }
        // The message is not carried by the LiveData; it is read from errorString when a true
        // value arrives, and false values are ignored.
        viewModel.showError.observe(this) {
            if (it) {
                showError(viewModel.errorString)
            }
        }
        viewModel.badgeInfo.observe(this) {
            titleLabel.text = it.name
            descriptionLabel.text = it.description
            // badgeDetailBlock runs in a new coroutine on the main thread and receives the badge
            // together with this activity.
            CoroutineScope(Dispatchers.Main).launch {
                badgeDetailBlock(it, this@AchievementDetailActivity)
            }
            // R.id.progressBar is the same view as totalProgressBar. For example, a progress of 40
            // animates that bar to 40 and sets the label to "40%". When progress is null, the
            // container's visibility and label are left as the layout or an earlier value set
            // them.
            it.progress?.toInt()?.let { progress ->
                setProgressBar(findViewById(R.id.progressBar), progress)

                totalProgressContainer.visibility = View.VISIBLE
                totalProgressLabel.text = "${progress}%"
            }

            it.progressBarSubTitle?.let { subTitle ->
                findViewById<TextView>(R.id.progressBarSubTitle).text = subTitle
            }
            it.progressSplit?.let { progressSplit ->

                findViewById<LinearLayout>(R.id.splitProgressContainer).visibility =
                    View.VISIBLE

                findViewById<TextView>(R.id.splitProgressTitleLabel).text =
                    progressSplit.title


                val splitProgressList = findViewById<LinearLayout>(R.id.splitProgressList)
                val metrics = resources.displayMetrics
                // Converts 12dp to pixels, so on a density-3.0 screen this is 36 px, used as the
                // top margin of each row.
                val spacingBetweenViews = (12 * metrics.density).toInt() // 12dp spacing

                // Old rows are cleared only inside this block, so a later badgeInfo does not add
                // duplicate rows. If progressBarDetail is null, rows from an earlier value stay in
                // place.
                progressSplit.progressBarDetail?.let { progressDetails ->
                    splitProgressList.removeAllViews()
                    for (detail in progressDetails) {
                        // Each detail becomes a horizontal row with a label on the left and, on
                        // the right, a column holding a bar and a caption aligned to the end.
                        val horizontalLayout = LinearLayout(this)
                        horizontalLayout.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(0, spacingBetweenViews, 0, 0)
                        }
                        horizontalLayout.orientation = LinearLayout.HORIZONTAL

                        val labelTextView = TextView(this)
                        // Width 0 together with weights 2 and 1 splits the row by weight. On a 300
                        // px row the label gets 200 px and the column gets 100 px.
                        labelTextView.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            2f
                        )
                        labelTextView.text = detail.label
                        labelTextView.textSize = 16f

                        val verticalLayout = LinearLayout(this)
                        verticalLayout.layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1f
                        )
                        verticalLayout.orientation = LinearLayout.VERTICAL

                        // Passing the horizontal style attribute as defStyleAttr gives a
                        // determinate bar, whereas a plain ProgressBar draws a spinner.
                        val progressBar =
                            ProgressBar(
                                this,
                                null,
                                android.R.attr.progressBarStyleHorizontal
                            )
                        progressBar.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        progressBar.progressTintList = ColorStateList.valueOf(
                            MFStyle.getInstance().accentColor
                        )
                        // A detail with null progress leaves its new bar at the starting value.
                        if (detail.progress != null)
                        setProgressBar(progressBar, detail.progress.toInt())

                        val progressLabelTextView = TextView(this)
                        progressLabelTextView.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        progressLabelTextView.text = detail.progressLabel
                        progressLabelTextView.textSize = 12f
                        progressLabelTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_END

                        verticalLayout.addView(progressBar)
                        verticalLayout.addView(progressLabelTextView)

                        horizontalLayout.addView(labelTextView)
                        horizontalLayout.addView(verticalLayout)

                        splitProgressList.addView(horizontalLayout)
                    }
                }
                // The list is made visible even when progressBarDetail is null.
                splitProgressList.visibility = View.VISIBLE
            }



        }

        achievementId?.let {
            viewModel.achievementId = it
        }

        // refresh
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The refresh spinner is stopped at once instead of waiting for the view model; the
        // isLoading observer shows the loading state instead.
        swipeRefreshLayout.setOnRefreshListener {
            achievementId?.let {
                viewModel.achievementId = it
            }
            swipeRefreshLayout.isRefreshing = false // Stop the refresh indicator
        }


    }

    private fun setViews() {
        titleLabel = findViewById(R.id.title)
        descriptionLabel = findViewById(R.id.subTitle)
        imageView = findViewById(R.id.imageView)
        totalProgressBar = findViewById(R.id.progressBar)
        totalProgressBar.progressTintList = ColorStateList.valueOf(
            MFStyle.getInstance().accentColor
        )

        totalProgressLabel = findViewById(R.id.progressLabel)
        totalProgressContainer = findViewById(R.id.progressContainer)

    }

    private fun setProgressBar(view: ProgressBar, progress: Int) {
        // Animates the "progress" property from the bar's current value to the target over 1000
        // ms, so a repeated badgeInfo animates from the previous value.
        ObjectAnimator.ofInt(view, "progress", progress).setDuration(1000).start()
    }

    /**
     * Casts BaseActivity's module, and throws ClassCastException when module is any other type.
     */
    private val achievementModule: AchievementsModule
        get() = module as AchievementsModule


    /**
     * Hides the progress wheel before showing the Snackbar, so the error does not appear alongside
     * a loading indicator. The Snackbar is anchored to the activity's content root.
     */
    private fun showError(error: String) {
        hideProgressWheel(false)
        val mainView = findViewById<View>(android.R.id.content)

        // Show a Snackbar with a long duration
        Snackbar.make(mainView, error, Snackbar.LENGTH_LONG).show()
    }

}
