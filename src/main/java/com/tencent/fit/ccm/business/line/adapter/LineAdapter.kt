/*
 * Turns a list of string maps into RecyclerView rows of three kinds: header, content and footer.
 * setData copies the caller's rows into dataList and frames them with headers and a footer
 * according to mode and vehicleType. getItemViewType works out each row's kind again from position
 * and mode. onCreateViewHolder and onBindViewHolder then build and fill a holder of that kind from
 * the "Name" and "Detail" keys.
 */
package com.tencent.fit.ccm.business.line.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.fit.ccm.R

/**
 * mode 0 adds a vehicle-type header and a footer, mode 1 adds only a footer and treats rows marked
 * Type "1" as headers, and mode 2 shows every row as content.
 */
class LineAdapter(
    private val mode: Int = 0,
    private val cityName: String = "",
    private val vehicleType: String = ""
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object

    private val dataList = ArrayList<HashMap<String, String>>()

    fun setData(list: ArrayList<HashMap<String, String>>?) {
        // A null list returns early, so the rows already shown stay as they are.
        if (list == null) return
        dataList.clear()
        if (mode == 0) { // 模式为 0 时按交通类型添加头部提示
            val header = HashMap<String, String>()
            // Any other vehicle type adds no header, so the first row is content.
            val name = when (vehicleType) {
                "ferry" -> "支持以下轮渡线路"
                "bus" -> "${cityName}以下线路支持刷码乘车"
                "brt" -> "以下brt站点的线路都支持刷码乘车"
                else -> null
            }
            if (name != null) {
                header["Name"] = name
                dataList.add(header)
            }
        }

        // Example: mode 0, "bus", three lines gives five rows, with the header at 0, content at
        // 1–3 and the footer at 4.
        dataList.addAll(list)
        if (mode == 0 || mode == 1) { // 模式为 0 或 1 时添加底部提示
            val footer = HashMap<String, String>()
            footer["Name"] = "更多线路逐渐支持，敬请期待..."
            dataList.add(footer)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int) = when (mode) {
        // Only ferry, bus and brt lists start with a header row, as setData adds it.
        0 -> when (position) {
            (if (vehicleType == "ferry" || vehicleType == "bus" || vehicleType == "brt") 0 else -1) -> 0
            // The last row is the footer that setData appended.
            dataList.size - 1 -> 2
            else -> 1
        }
        1 -> when (position) {
            (if (dataList[position]["Type"] == "1") position else -1) -> 0
            dataList.size - 1 -> 2
            else -> 1
        }
        // Mode 2 has no header or footer, so every position is content.
        2 -> 1
        else -> -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> HeaderViewHolder(inflater.inflate(R.layout.line_list_type_header, parent, false))
            1 -> ContentViewHolder(inflater.inflate(R.layout.line_list_type_content, parent, false))
            2 -> FooterViewHolder(inflater.inflate(R.layout.line_list_type_footer, parent, false))
            else -> FooterViewHolder(TextView(parent.context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        val textView: TextView
        // The holder check guards against a mismatched holder, which is then left unbound by the
        // return below.
        val text = if (getItemViewType(position) == 1 && holder is ContentViewHolder) {
            val name = item["Name"]
            // A missing or empty Name hides the name view, so the row shows only its detail.
            if (TextUtils.isEmpty(name)) {
                holder.nameView.visibility = View.GONE
            } else {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = name
            }
            textView = holder.valueView
            item["Detail"]
        } else if (getItemViewType(position) == 0 && holder is HeaderViewHolder) {
            textView = holder.textView
            item["Name"]
        } else if (getItemViewType(position) == 2 && holder is FooterViewHolder) {
            textView = holder.textView
            item["Name"]
        } else {
            return
        }

        textView.text = text
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The header and footer layouts must have a TextView as their root, or this cast throws.
         */
        val textView: TextView = view as TextView
    }

    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView
        val valueView: TextView

        init {
            // The content layout's root must be a ViewGroup that holds both ids.
            val group = view as ViewGroup
            nameView = group.findViewById(R.id.tv_line_name)
            valueView = group.findViewById(R.id.tv_line_value)
        }
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view as TextView
    }
}
