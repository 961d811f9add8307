/*
 * Downloads an image by URL over HTTP and uploads it through the first mirai bot instance into a
 * group, returning the uploaded Image.
 */
package cn.ralvoto.firewatch.platforms

import khttp.get
import net.mamoe.mirai.Bot
import net.mamoe.mirai.message.data.Image
import net.mamoe.mirai.utils.ExternalResource.Companion.toExternalResource
import net.mamoe.mirai.utils.ExternalResource.Companion.uploadAsImage
import java.io.File

class GroupTarget(private val groupId: Set<Long>) {
    suspend fun uploadImage(sourceUrl: String): Image {
        // Taken from the URL's last segment, e.g. ".../a.png" gives "png".
        val fileExtension = File(sourceUrl).extension
        val imageBytes = get(sourceUrl).content
        // use closes the resource after uploading; only the set's first id is used, and it throws
        // when the set is empty or the bot lacks that group.
        return imageBytes.toExternalResource(fileExtension)
            .use { it.uploadAsImage(Bot.instances[0].getGroupOrFail(groupId.first())) }
    }
}
