/*
 * Success flag with optional message and optional list of irrigation logs.
 */
package kr.ai.autofarm.model

data class IrrigationLogResponse(
    val success: Boolean,
    val message: String?,
    val logs: List<IrrigationLog>?
)
