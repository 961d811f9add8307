package cn.ralvoto.firewatch

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.mamoe.mirai.console.plugin.jvm.JvmPluginDescription
import net.mamoe.mirai.console.plugin.jvm.KotlinPlugin

object Firewatch: KotlinPlugin(JvmPluginDescription("cn.ralvoto.firewatch", "1.0")) {
    override fun onEnable() {
        FirewatchData.reload()
        launch {
            while (true) {
                Watcher.init()
                delay(60_000)
            }
        }
    }

    override fun onDisable() = Watcher.close()
}
