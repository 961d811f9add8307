/*
 * Models JSON in which an item object holds a single text content string.
 */
package cn.ralvoto.firewatch.platforms

import kotlinx.serialization.Serializable

@Serializable
data class TextCard(
    val item: TextItem
    ) {
    @Serializable
    data class TextItem(
        val content: String
    )
}
