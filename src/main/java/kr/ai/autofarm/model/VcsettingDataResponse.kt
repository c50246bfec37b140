/*
 * Server reply with a success flag, an optional message and a nullable Vcsettingdata list.
 */
package kr.ai.autofarm.model

data class VcsettingDataResponse(
    val success: Boolean,
    val message: String?,
    val vcsettingdatas: List<Vcsettingdata>?
)
