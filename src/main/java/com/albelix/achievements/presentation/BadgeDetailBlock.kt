package com.albelix.achievements.presentation

import android.graphics.BitmapFactory
import com.albelix.achievements.model.Achievement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

// Shows the badge's picture in the activity's imageView; one that fails to load leaves the placeholder.
suspend fun badgeDetailBlock(badge: Achievement, activity: AchievementDetailActivity) {
    val bitmap = withContext(Dispatchers.IO) {
        // A null or malformed URL, a network failure or an undecodable image all give null, which
        // keeps the placeholder.
        runCatching { URL(badge.imageUrl).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
    bitmap?.let { activity.imageView.setImageBitmap(it) }
}
