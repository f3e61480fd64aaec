/*
 * Loads one achievement by id for the detail screen and publishes the outcome through LiveData.
 * Assigning achievementId sets isLoading and fetches through AchievementsModule on the IO
 * dispatcher. It then posts either badgeInfo or an error text with showError, and clears isLoading
 * back on the main thread.
 */
package com.albelix.achievements.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.albelix.achievements.model.Achievement
import com.albelix.module.AchievementsModule
import com.albelix.myfitapplib.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AchievementDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val module = AchievementsModule(application.getString(R.string.achievements_server_url))
    val isLoading = MutableLiveData(false)
    val showError = MutableLiveData(false)
    /**
     * Observers read this text when showError turns true; it is written first so it is ready by
     * then.
     */
    var errorString = ""
        private set
    val badgeInfo = MutableLiveData<Achievement>()

    // Setting the id, even to the same one again, loads that achievement.
    var achievementId = ""
        set(value) {
            field = value
            isLoading.value = true
            viewModelScope.launch {
                try {
                    badgeInfo.value = withContext(Dispatchers.IO) { module.getAchievement(value) }
                } catch (e: Exception) {
                    errorString = getApplication<Application>().getString(R.string.achievement_load_error, e.message)
                    showError.value = true
                }
                // Runs after success and failure alike, because the catch handles the exception
                // instead of rethrowing it.
                isLoading.value = false
            }
        }
}
