package com.albelix.module

import com.albelix.achievements.model.Achievement
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The achievements part of the app: reads achievements from the achievements server at [serverUrl]. */
class AchievementsModule(private val serverUrl: String) {
    fun getAchievement(id: String): Achievement {
        // serverUrl must end with a slash: base .../api/ with id 7 requests
        // .../api/achievements/7.
        val connection = URL("${serverUrl}achievements/$id").openConnection() as HttpURLConnection
        // Any status but 200 becomes an IOException reading like "404 Not Found".
        if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("${connection.responseCode} ${connection.responseMessage}")
        return connection.inputStream.reader().use { Gson().fromJson(it, Achievement::class.java) }
    }
}
