/*
 * Stores, under the name FirewatchData, the contact ids each platform target notifies and the time
 * of the newest post already forwarded per target; the setter replaces any earlier time for that
 * target.
 */
package cn.ralvoto.firewatch

import cn.ralvoto.firewatch.platforms.PlatformTargetData
import kotlinx.datetime.Instant
import net.mamoe.mirai.console.data.AutoSavePluginData
import net.mamoe.mirai.console.data.value

object FirewatchData: AutoSavePluginData("FirewatchData") {
    val targets: MutableMap<PlatformTargetData, Set<Long>> by value()
    val lastUpdateTime: MutableMap<PlatformTargetData, Instant> by value()

    fun setLastUpdateTime(target: PlatformTargetData, time: Instant) = lastUpdateTime.set(target, time)
}
