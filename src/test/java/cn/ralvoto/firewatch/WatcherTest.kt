/*
 * Drives Watcher.checkForUpdate against a local HTTP server whose every path answers with the
 * cards currently held in answer, while StandInBot records what each group receives.
 */
package cn.ralvoto.firewatch

import StandInBot
import cn.ralvoto.firewatch.platforms.PlatformTargetData
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class WatcherTest {
    @Test
    fun forwardsEachNewPostOnce() = runBlocking {
        var answer = ""
        // Port 0 lets the system pick a free port, read back below to build the API base.
        val server = HttpServer.create(InetSocketAddress(0), 0).apply { start() }
        server.createContext("/") {
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { body -> body.write("""{"data":{"cards":[$answer]}}""".toByteArray()) }
        }
        val api = "http://127.0.0.1:${server.address.port}"
        // BilibiliResolver reads this property on each check, so it must be set before the first
        // call.
        System.setProperty("firewatch.bilibili.api", api)
        StandInBot.login(1, 2)
        Watcher.init()
        val target = PlatformTargetData("bilibili:7")
        FirewatchData.setLastUpdateTime(target, Instant.fromEpochSeconds(100))
        // The type 2 card at 300 is newer but is skipped; the type 4 card at 200 beats the stored
        // 100 and goes to both groups.
        answer = """{"desc":{"type":2,"timestamp":300},"card":""},
            {"desc":{"type":4,"timestamp":200},"card":"{\"item\":{\"content\":\"hi\"}}"}"""
        // The assertion expects one message per group, so the second pass must find nothing newer
        // than 200.
        repeat(2) { Watcher.checkForUpdate(target, setOf(1, 2)) }
        assertEquals(listOf("1 <- hi", "2 <- hi"), StandInBot.sent)
        // The banner URL points back at the same local server, so the upload path runs without
        // outside access.
        answer = """{"desc":{"type":64,"timestamp":400},
            "card":"{\"title\":\"T\",\"summary\":\"S\",\"banner_url\":\"$api/b.png\"}"}"""
        Watcher.checkForUpdate(target, setOf(1))
        // An unknown platform must send nothing and record no time, as the single() and map checks
        // below require.
        Watcher.checkForUpdate(PlatformTargetData("nowhere:2"), setOf(1))
        assertEquals("1 <- T\nS[图片]", StandInBot.sent.drop(2).single())
        assertEquals(mapOf(target to Instant.fromEpochSeconds(400)), FirewatchData.lastUpdateTime)
        // Reads Watcher's private job by reflection to check that it is still active after all the
        // checks.
        assertEquals(true, (Watcher.javaClass.getDeclaredField("job").apply { isAccessible = true }[Watcher] as kotlinx.coroutines.Job).isActive)
    }
}
