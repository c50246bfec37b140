/*
 * One irrigation event; time, type and command are required, other fields may be null.
 */
package kr.ai.autofarm.model

data class IrrigationLog(
    val event_time: String,
    val event_type: String,
    val command: String,
    val mode: String?,
    val action: String?,
    val valve_number: Int?,
    val duration_min: Int?,
    val repeat_count: Int?
)
