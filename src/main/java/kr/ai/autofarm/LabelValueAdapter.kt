/*
 * Shows a fixed list of LabelValueItem pairs as rows inflated from item_label_value, one row per
 * item. Each bind writes the item's label and value into the two text views of its row.
 */
package kr.ai.autofarm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.ai.autofarm.model.LabelValueItem

class LabelValueAdapter(private val items: List<LabelValueItem>) :
    RecyclerView.Adapter<LabelValueAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.textLabel)
        val value: TextView = view.findViewById(R.id.textValue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_label_value, parent, false)
        return ViewHolder(view)
    }

    /**
     * Both texts are overwritten on every bind, so recycled rows keep nothing from earlier items.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.label
        holder.value.text = item.value
    }

    override fun getItemCount() = items.size
}
