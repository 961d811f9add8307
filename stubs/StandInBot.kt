// Stand-in for a QQ bot; the QQ servers can't be reached here
import java.lang.reflect.Proxy
import net.mamoe.mirai.Bot
import net.mamoe.mirai.contact.Group
import net.mamoe.mirai.message.data.Image
import net.mamoe.mirai.message.data.Message
import net.mamoe.mirai.utils.ExternalResource
import net.mamoe.mirai.utils.generateImageId

object StandInBot {
    val sent = mutableListOf<String>()

    /**
     * Here sendMessage only records the text and returns null, while mirai's Group.sendMessage
     * sends it and returns a MessageReceipt.
     */
    fun login(vararg groupIds: Long) {
        val groups = groupIds.associateWith { id ->
            proxy<Group> { name, args ->
                when (name) {
                    "sendMessage" -> null.also { sent += "$id <- ${(args[0] as Message).contentToString()}" }
                    "uploadImage" -> (args[0] as ExternalResource).let { Image(generateImageId(it.md5, it.formatName)) }
                    else -> null
                }
            }
        }
        (Bot.javaClass.getMethod("get_instances\$mirai_core_api").invoke(Bot) as MutableMap<Long, Bot>)[0] =
            proxy { name, args -> if (name.startsWith("getGroup")) groups[args[0] as Long] else null }
    }

    private inline fun <reified T> proxy(crossinline handle: (String, Array<Any?>) -> Any?) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(T::class.java)
    ) { _, method, args -> handle(method.name, args ?: emptyArray()) } as T
}
