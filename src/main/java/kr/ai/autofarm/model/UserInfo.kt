/*
 * All-string, non-null user record; it is Serializable like SensorData, its companion inside
 * ServerResponse.
 */
package kr.ai.autofarm.model

import java.io.Serializable

data class UserInfo(
    val pl: String,
    val cell: String,
    val plname: String,
    val pip: String,
    val pip_updated_at: String,
    val user_rdate: String,
    val cswver: String,
    val ver: String
) : Serializable
