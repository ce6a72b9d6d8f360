/*
 * Shows a list of modules in a RecyclerView, each row holding an icon and a name. A tap reports
 * only the row's index to the callback given at construction. The caller maps that index back to a
 * module itself. onCreateViewHolder inflates item_m_tab_modules for each new holder, and
 * onBindViewHolder refills the icon, name and click handler every time a holder is reused.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class MTab2Adapter(context: Context, private val modules: List<Module>,
                   private val itemClickListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private var mInflater: LayoutInflater

    init { mInflater = LayoutInflater.from(context) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val view = mInflater.inflate(R.layout.item_m_tab_modules, parent, false)
        return CommonViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return modules.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val module = modules[position]
        (holder.getView(R.id.iv_icon) as ImageView).displayFromLocal(module.drawable)
        (holder.getView(R.id.tv_module_name) as TextView).text = module.name
        // The lambda captures the position given to this bind, so it reports the index as of the
        // holder's latest bind.
        holder.itemView.setOnClickListener { itemClickListener(position) }
    }

    /**
     * Pairs the row label with the Int that onBindViewHolder hands to displayFromLocal for the
     * icon.
     */
    data class Module(val name: String, val drawable: Int)
}
