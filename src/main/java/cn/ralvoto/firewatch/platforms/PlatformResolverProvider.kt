/*
 * Maps a platform identifier to its resolver; anything but "bilibili" gives null.
 */
package cn.ralvoto.firewatch.platforms

object PlatformResolverProvider {
    fun resolvePlatformTarget(platformIdentifier: String) =
        if (platformIdentifier == "bilibili") BilibiliResolver else null
}
