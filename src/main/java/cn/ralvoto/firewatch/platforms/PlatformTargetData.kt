package cn.ralvoto.firewatch.platforms

import kotlinx.serialization.Serializable

// platform:id; a plain string reads back as a YAML map key
@JvmInline
@Serializable
value class PlatformTargetData(private val value: String) {
    val platformIdentifier get() = value.substringBefore(':')
    val id get() = value.substringAfter(':')
}
