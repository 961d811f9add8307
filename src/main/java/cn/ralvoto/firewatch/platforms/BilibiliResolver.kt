/*
 * Turns a Bilibili user's dynamic history into at most one new message. It fetches the history,
 * takes the first card of type 4 or 64, and gives null unless that card is newer than the stored
 * time. It then builds plain text, plus an uploaded banner image for articles. The caller gets the
 * message and the card's time to record.
 */
package cn.ralvoto.firewatch.platforms

import cn.ralvoto.firewatch.Watcher
import khttp.get
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import net.mamoe.mirai.message.data.Message
import net.mamoe.mirai.message.data.PlainText

class UpdateInfo(val message: Message, val lastUpdateTime: Instant)

@Serializable
data class DynamicResponseJson(val data: Data) {
    @Serializable
    data class Data(val cards: List<Card>)

    @Serializable
    data class Card(val desc: Desc, val card: String)

    @Serializable
    data class Desc(val type: Int, val timestamp: Long)
}

object BilibiliResolver {
    suspend fun checkForUpdateWrapper(target: PlatformTargetData, lastUpdateTime: Instant, contactId: Set<Long>): UpdateInfo? {
        // The API base can be overridden by a system property, so requests can go to another
        // server.
        val api = System.getProperty("firewatch.bilibili.api", "https://api.vc.bilibili.com")
        val response = get("$api/dynamic_svr/v1/dynamic_svr/space_history?host_uid=${target.id}")
        val json = Watcher.jsonParser
        // newest first; type 4 is a text post, 64 an article
        val card = json.decodeFromString(DynamicResponseJson.serializer(), response.text).data.cards
            .firstOrNull { it.desc.type == 4 || it.desc.type == 64 } ?: return null
        // The comparison is strict: with a stored time of 200, a card stamped 200 gives null, so
        // the same post is not returned twice.
        val time = Instant.fromEpochSeconds(card.desc.timestamp).takeIf { it > lastUpdateTime } ?: return null
        val message = if (card.desc.type == 4) {
            PlainText(json.decodeFromString(TextCard.serializer(), card.card).item.content)
        } else {
            val article = json.decodeFromString(ArticleCard.serializer(), card.card)
            val text = PlainText("${article.title}\n${article.summary}")
            // An article with no banner_url gives plain title and summary; otherwise the banner is
            // uploaded through GroupTarget for these contacts and appended after the text.
            article.banner_url?.let { text + GroupTarget(contactId).uploadImage(it) } ?: text
        }
        return UpdateInfo(message, time)
    }
}
