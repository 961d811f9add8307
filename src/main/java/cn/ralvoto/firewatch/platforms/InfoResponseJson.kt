/*
 * Models a JSON response as an integer code plus a nested user name.
 */
package cn.ralvoto.firewatch.platforms

import kotlinx.serialization.Serializable

@Serializable
data class InfoResponseJson(
    val code: Int, val data: UserInfo
) {
    @Serializable
    data class UserInfo(
        val name: String
    )
}
