/*
 * Binds a fixed list of IrrigationLog records into rows inflated from item_irrigation_log, one row
 * per list entry. Each bind tints the whole row by its command, colors the action text by its
 * value, and shows "-" for null fields. Rows are recycled, so every bind sets the background and
 * the action color in all branches and nothing carries over from an earlier record.
 */
package kr.ai.autofarm

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kr.ai.autofarm.model.IrrigationLog

class IrrigationLogAdapter(private val logs: List<IrrigationLog>) :
    RecyclerView.Adapter<IrrigationLogAdapter.ViewHolder>() {

    /**
     * Shared colors that the command and action checks in onBindViewHolder choose among.
     */
    companion object {
        private val LIGHT_RED = Color.parseColor("#FFDDDD")
        private val LIGHT_YELLOW = Color.parseColor("#FFFFDD")
        private val DEFAULT_BACKGROUND = Color.WHITE
        private val ACTION_ON_COLOR = Color.parseColor("#007BFF") // 파란색
        private val ACTION_OFF_COLOR = Color.RED

    }

    /**
     * Looks up each TextView once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textEventtime: TextView = view.findViewById(R.id.textEventtime)

        val textCommand: TextView = view.findViewById(R.id.textCommand)
        val textMode: TextView = view.findViewById(R.id.textMode)
        val textAction: TextView = view.findViewById(R.id.textAction)
        val textRepeatcount: TextView = view.findViewById(R.id.textRepeatcount)
        val textValve_N: TextView = view.findViewById(R.id.textValve_N)
        val textDuration: TextView = view.findViewById(R.id.textDuration)
        val textTime: TextView = view.findViewById(R.id.textTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_irrigation_log, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val log = logs[position]
        // Matching ignores case, so "KILL" and "Kill" both give the light red row. Any command
        // other than kill or spray resets the row to white.
        when (log.command.lowercase(Locale.getDefault())) {
            "kill" -> holder.itemView.setBackgroundColor(LIGHT_RED)
            "spray" -> holder.itemView.setBackgroundColor(LIGHT_YELLOW)
            else -> holder.itemView.setBackgroundColor(DEFAULT_BACKGROUND)
        }

        // The textEventtime view receives event_type, while event_time is written to textTime at
        // the end.
        holder.textEventtime.text = log.event_type
        holder.textCommand.text = log.command
        holder.textMode.text = log.mode ?: "-"
        holder.textAction.text = log.action ?: "-"

        // Only "off" turns the text red; "on", any other value and a null action all take the blue
        // color.
        when (log.action?.lowercase(Locale.getDefault())) {
            "off" -> holder.textAction.setTextColor(ACTION_OFF_COLOR)
            "on" -> holder.textAction.setTextColor(ACTION_ON_COLOR)
            else -> holder.textAction.setTextColor(ACTION_ON_COLOR)
        }
        // Null numbers show "-"; a repeat_count of 3 shows "3".
        holder.textRepeatcount.text = log.repeat_count?.toString() ?: "-"
        holder.textValve_N.text = log.valve_number?.toString() ?: "-"
        holder.textDuration.text = log.duration_min?.toString() ?: "-"
        holder.textTime.text = log.event_time
    }


    override fun getItemCount() = logs.size
}
