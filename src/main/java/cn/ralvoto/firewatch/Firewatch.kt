/*
 * Plugin entry point: enabling reloads saved data before starting the watcher, and disabling
 * closes the watcher.
 */
package cn.ralvoto.firewatch

import net.mamoe.mirai.console.plugin.jvm.JvmPluginDescription
import net.mamoe.mirai.console.plugin.jvm.KotlinPlugin

object Firewatch: KotlinPlugin(JvmPluginDescription("cn.ralvoto.firewatch", "1.0")) {
    override fun onEnable() {
        FirewatchData.reload()
        Watcher.init()
    }

    override fun onDisable() = Watcher.close()
}
