/*
 * Holds one achievement as read from JSON, with every field nullable, and an optional split of its
 * progress into labelled parts.
 */
package com.albelix.achievements.model

// An achievement; the server's JSON uses these field names.
data class Achievement(
    val name: String?,
    val description: String?,
    val imageUrl: String?,
    val progress: Double?,
    val progressBarSubTitle: String?,
    val progressSplit: ProgressSplit?
)

data class ProgressSplit(val title: String?, val progressBarDetail: List<ProgressBarDetail>?)

data class ProgressBarDetail(val label: String?, val progress: Double?, val progressLabel: String?)
