/*
 * Shows a list of orders, one row per OrderListBean, with a status label, two optional action
 * buttons, the order title, the total, and a counterpart avatar and name. The orderStatus code
 * picks the label text, its colour and which action buttons show. The stored key_user_role
 * preference, compared against -1, also changes the buttons and decides whether the user's or the
 * augur's face and name appear. Row taps and the left and right buttons each report the row
 * position through their own callback, leaving the actual actions to the caller.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.model.OrderListBean
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class OrdersAdapter(val context: Context, private val list: List<OrderListBean>, private val onItemClickListener: (Int) -> Unit, private val onItemLeftFunListener: (Int) -> Unit, private val onItemRightFunListener: (Int) -> Unit)
    : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate: LayoutInflater
    init {
        mInflate = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(mInflate.inflate(R.layout.item_orders_manager, parent, false), viewType)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val bean = list[position]
        // Statuses 0 to 9 each set the label, its colour resource and both buttons' visibility,
        // since rows are recycled; any other value matches no branch and leaves the label and
        // buttons as the reused row last had them.
        when (bean.orderStatus) {
            0 -> {

                holder.setText(R.id.item_state, "待付款")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_active))
                holder.setText(R.id.item_fun_left, "取消订单")
                holder.setText(R.id.item_fun_right, "立即支付")

                // Status 0: with a key_user_role other than -1 both buttons are hidden; with -1
                // the left cancel-order and right pay-now buttons show.
                if(Preferences.getInt("key_user_role", -1) != -1) {
                    gone(holder.getView(R.id.item_fun_left))
                    gone(holder.getView(R.id.item_fun_right))
                }else {
                    visible(holder.getView(R.id.item_fun_left))
                    visible(holder.getView(R.id.item_fun_right))
                }
            }
            1 -> {

                holder.setText(R.id.item_state, "待咨询")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_active))
                gone(holder.getView(R.id.item_fun_left))

                visible(holder.getView(R.id.item_fun_right))
                // Status 1 keeps only the right button, and its text depends on whether
                // key_user_role is -1.
                if(Preferences.getInt("key_user_role", -1) == -1) {
                    holder.setText(R.id.item_fun_right, "联系Ta")
                }else{
                    holder.setText(R.id.item_fun_right, "立即接单")
                }

            }
            2 -> {

                holder.setText(R.id.item_state, "咨询中")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_active))

                visible(holder.getView(R.id.item_fun_right))
                // Status 2 always shows the right button, but shows the left end-chat button only
                // when key_user_role is not -1.
                if(Preferences.getInt("key_user_role", -1) != -1) {
                    visible(holder.getView(R.id.item_fun_left))
                }else {
                    gone(holder.getView(R.id.item_fun_left))
                }
                holder.setText(R.id.item_fun_left, "结束沟通")
                holder.setText(R.id.item_fun_right, "继续沟通")
            }
            3 -> {

                holder.setText(R.id.item_state, "待评价")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_active))
                gone(holder.getView(R.id.item_fun_left))
                // Status 3 shows the right review button only when key_user_role is -1, the
                // opposite of status 5 below.
                if(Preferences.getInt("key_user_role", -1) != -1) {
                    gone(holder.getView(R.id.item_fun_right))
                }else {
                    visible(holder.getView(R.id.item_fun_right))
                }
                holder.setText(R.id.item_fun_right, "立即评价")
            }
            4 -> {
                // Statuses 4 and 6 to 9 are end states: the label uses consult_unactive and both
                // buttons are hidden.
                holder.setText(R.id.item_state, "已退款")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_unactive))

                gone(holder.getView(R.id.item_fun_left))
                gone(holder.getView(R.id.item_fun_right))
            }
            5 -> {
                holder.setText(R.id.item_state, "已经评价")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_unactive))
                gone(holder.getView(R.id.item_fun_left))
                // Only when key_user_role is not -1 does the right button show, with its text set
                // here; otherwise it stays hidden and its old text is left in place.
                if(Preferences.getInt("key_user_role", -1) == -1) {
                    gone(holder.getView(R.id.item_fun_right))
                }else {
                    visible(holder.getView(R.id.item_fun_right))
                    holder.setText(R.id.item_fun_right, "查看评价")
                }

            }
            6 -> {
                holder.setText(R.id.item_state, "已取消")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_unactive))
                gone(holder.getView(R.id.item_fun_left))
                gone(holder.getView(R.id.item_fun_right))
            }
            7 -> {
                holder.setText(R.id.item_state, "退款失败")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_unactive))
                gone(holder.getView(R.id.item_fun_left))
                gone(holder.getView(R.id.item_fun_right))
            }
            8 -> {
                holder.setText(R.id.item_state, "投诉处理中")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_unactive))
                gone(holder.getView(R.id.item_fun_left))
                gone(holder.getView(R.id.item_fun_right))
            }
            9 -> {
                holder.setText(R.id.item_state, "已完成")
                holder.getView<TextView>(R.id.item_state).setTextColor(context.resources.getColor(R.color.consult_unactive))
                gone(holder.getView(R.id.item_fun_left))
                gone(holder.getView(R.id.item_fun_right))
            }
        }

        // If orderName is null, Kotlin's toString shows the text "null"; the same holds for the
        // names and URLs below.
        holder.setText(R.id.item_title, bean.orderName.toString())
        holder.setText(R.id.item_total, "合计:  ¥ ${bean.totalAmount}")

        // The same role check picks whose face and name are shown: the order's user when
        // key_user_role is not -1, otherwise the augur.
        if(Preferences.getInt("key_user_role", -1) != -1) {
            holder.getView<ImageView>(R.id.item_avatar).displayFromInternet(bean.userFace.toString())
            holder.setText(R.id.item_name, bean.userName.toString())
        }else{
            holder.getView<ImageView>(R.id.item_avatar).displayFromInternet(bean.augurUrl.toString())
            holder.setText(R.id.item_name, bean.augurName.toString())
        }
        // Listeners are set again on every bind, replacing those from the row's earlier use, and
        // pass the bound position to the caller.
        holder.setOnItemClickListener(View.OnClickListener { onItemClickListener(position) })
        (holder.getView(R.id.item_fun_left) as TextView).setOnClickListener {
            onItemLeftFunListener(position)
        }
        (holder.getView(R.id.item_fun_right) as TextView).setOnClickListener {
            onItemRightFunListener(position)
        }
    }
}
