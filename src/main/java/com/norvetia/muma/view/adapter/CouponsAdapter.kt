/*
 * Binds CouponBean entries into item_coupon rows with a name, a description, a truncated amount
 * and a date range. needBack switches to a choosing mode. In that mode the selected tag follows
 * bean.selected, and a type-2 coupon counts as usable only when billAmount reaches its
 * totalAmount. bonusStatus 1 marks a coupon as a candidate for the enabled look. Any other status
 * shows item_tag, hides item_fun and uses the disabled background.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norvetia.muma.R
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.model.CouponBean
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

import java.math.BigDecimal

class CouponsAdapter(val context: Context,
                     private val list: List<CouponBean>,
                     private val needBack: Boolean = false,
                     private val billAmount: String = "0",
                     private val onItemclickListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder = CommonViewHolder(mInflate.inflate(R.layout.item_coupon, parent, false), viewType)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        val bean: CouponBean = list[position]

        holder.setText(R.id.item_name, bean.bonusTypeName.toString())
        holder.setText(R.id.item_text, bean.bonusName.toString())

        // The amount is converted to Float and truncated toward zero, so 12.9 shows as "12"; text
        // that does not parse as a number throws.
        holder.setText(R.id.item_coupon_title, bean.realAmount.toFloat().toInt().toString())
        try {
            // Only the text before the first space of each time is kept, so a value like "D T"
            // becomes "D"; the catch falls back to the full raw values.
            holder.setText(R.id.item_time, bean.startTime.split(" ")[0] + "-" + bean.endTime.split(" ")[0])
        } catch (e: Exception) {
            holder.setText(R.id.item_time, bean.startTime + "-" + bean.endTime)
        }


        // Outside choosing mode item_selected_tag is never touched and keeps whatever visibility
        // it already has.
        if (needBack) {
            if (bean.selected) {
                (holder.getView<View>(R.id.item_selected_tag)).visible()
            } else {
                (holder.getView<View>(R.id.item_selected_tag)).gone()
            }
        }

        when (bean.bonusStatus) {
            1 -> {
                // Outside choosing mode every status-1 coupon looks enabled, whatever the bill
                // amount.
                if (!needBack) {
                    (holder.getView<View>(R.id.item_tag)).gone()
                    (holder.getView<View>(R.id.item_fun)).visible()
                    (holder.getView<ImageView>(R.id.item_back)).setImageResource(R.mipmap.back_coupon_enable)
                } else {
                    when (bean.bonusType) {
                        1 -> {
                            (holder.getView<View>(R.id.item_tag)).gone()
                            (holder.getView<View>(R.id.item_fun)).visible()
                            (holder.getView<ImageView>(R.id.item_back)).setImageResource(R.mipmap.back_coupon_enable)
                        }
                        // BigDecimal comparison ignores scale, so "100" equals "100.00" and no
                        // float rounding occurs. For example, a billAmount of "80" against a
                        // totalAmount of "100" gives -1, so the coupon is disabled. With the
                        // default billAmount of "0", only coupons whose totalAmount is 0 or less
                        // pass. Text that is not a number throws NumberFormatException.
                        2 -> {
                            // Usable only once the bill amount reaches the coupon's total amount
                            if (BigDecimal(billAmount).compareTo(BigDecimal(bean.totalAmount)) >= 0) {
                                (holder.getView<View>(R.id.item_tag)).gone()
                                (holder.getView<View>(R.id.item_fun)).visible()
                                (holder.getView<ImageView>(R.id.item_back)).setImageResource(R.mipmap.back_coupon_enable)
                            } else {
                                (holder.getView<View>(R.id.item_tag)).gone()
                                (holder.getView<View>(R.id.item_fun)).gone()
                                (holder.getView<ImageView>(R.id.item_back)).setImageResource(R.mipmap.back_coupon_disable)
                            }
                        }
                    }
                }
            }
            else -> {
                (holder.getView<View>(R.id.item_tag)).visible()
                (holder.getView<View>(R.id.item_fun)).gone()
                (holder.getView<ImageView>(R.id.item_back)).setImageResource(R.mipmap.back_coupon_disable)
            }
        }

        // The callback receives the position, and the caller looks up the coupon in its own list.
        holder.setOnItemClickListener(View.OnClickListener { onItemclickListener.invoke(position) })
    }
}
