/*
 * Server reply: a success flag plus an optional message, user info and sensor readings.
 */
package kr.ai.autofarm.model

data class ServerResponse(
    val success: Boolean,
    val message: String?,
    val user: UserInfo?,
    val data: SensorData?
)
