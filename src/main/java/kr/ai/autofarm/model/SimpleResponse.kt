/*
 * Bare server reply: a success flag, with the message defaulting to null if omitted.
 */
package kr.ai.autofarm.model

data class SimpleResponse(
    val success: Boolean,
    val message: String? = null
)
