/*
 * Holds a title, summary and nullable banner URL as a kotlinx-serializable value.
 */
package cn.ralvoto.firewatch.platforms

import kotlinx.serialization.Serializable

@Serializable
data class ArticleCard(val title: String, val summary: String, val banner_url: String?)
