/*
 * Polls every registered target about once a minute in a background coroutine and sends any update
 * message to that target's groups. Call init first: it creates the JSON parser and gives each
 * target a starting time. Each check reads the target's stored time, asks its platform resolver
 * for newer content, sends the result, then saves the resolver's time. close cancels the polling
 * loop.
 */
package cn.ralvoto.firewatch

import cn.ralvoto.firewatch.platforms.PlatformResolverProvider
import cn.ralvoto.firewatch.platforms.PlatformTargetData
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import net.mamoe.mirai.Bot

object Watcher: Closeable {
    private val watcherScope = CoroutineScope(Dispatchers.IO)
    private var job: Job? = null
    lateinit var jsonParser: Json

    fun init() {
        jsonParser = Json { ignoreUnknownKeys = true }

        // maintain lastUpdateTime for all targets
        FirewatchData.targets.entries.forEach {
            // putIfAbsent keeps any stored time; only targets without one start from now.
            FirewatchData.lastUpdateTime.putIfAbsent(
                it.key,
                Clock.System.now()
            )
        }

        job = watcherScope.launch {
            while (true) {
                FirewatchData.targets.entries.forEach {
                    // Each target runs in its own child coroutine, so the one-minute delay starts
                    // without waiting for the checks to finish.
                    launch {
                        // a failing target only logs a warning and doesn't stop the others
                        runCatching {
                            checkForUpdate(it.key, it.value)
                        }.onFailure { e ->
                            Firewatch.logger.warning("Error occurred during update check: ${e.message}")
                        }
                    }
                }
                delay(60_000)
            }
        }
    }

    internal suspend fun checkForUpdate(
        target: PlatformTargetData,
        contactId: Set<Long>
    ) {
        // Targets added after init have no stored time, so they fall back to now.
        val localLastUpdateTime = FirewatchData.lastUpdateTime[target] ?: Clock.System.now()

        // An unknown platform or no update returns early, leaving the stored time unchanged.
        val resolver = PlatformResolverProvider.resolvePlatformTarget(target.platformIdentifier) ?: return
        val updateInfo = resolver
            .checkForUpdateWrapper(target, localLastUpdateTime, contactId)
            ?: return

        contactId.forEach {
            // Only the first bot sends; a null group is skipped.
            Bot.instances[0].getGroup(it)?.sendMessage(updateInfo.message)
        }
        // Saving after sending means a send failure leaves the old time, so the next cycle tries
        // again.
        FirewatchData.setLastUpdateTime(target, updateInfo.lastUpdateTime)
    }

    override fun close() {
        job?.cancel()
    }
}
