/*
 * Binds each user entry from datas into an item_fans_attention row showing avatar, name,
 * constellation and a sex icon. Follow controls appear only when userId matches the stored
 * "key_userid", and which one appears depends on the entry's status. An avatar tap hands u1 and u2
 * to clickHeaderListener. Follow taps hand u1, u2 and status to cancelOrAddAttentionListener, and
 * the two cancel controls first ask for confirmation in a TipDialog.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.model.FansAndAttentionInfo
import com.norvetia.muma.view.widget.dialog.TipDialog
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class FansAndAttentionAdapter(var context: Context, var datas: List<FansAndAttentionInfo>,var userId:Int,
                              var cancelOrAddAttentionListener:(Int,Int,Int)->Unit,
                              var clickHeaderListener: (Int, Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val foot = mInflater.inflate(R.layout.item_fans_attention, parent, false)
        // Every row uses the same layout; viewType is only passed through to the holder.
        return CommonViewHolder(foot,viewType)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // All three follow controls are hidden first because holders are reused, so a control
        // shown for an earlier entry cannot stay visible, for example when status matches no
        // branch below.
        holder?.getView<TextView>(R.id.tv_add_attention)?.gone()
        holder?.getView<TextView>(R.id.tv_cancel_attention)?.gone()
        holder?.getView<LinearLayout>(R.id.btn_mutual_attention_ll)?.gone()
        val data = datas[position]
        // The avatar is loaded only when faceUrl is non-null.
        holder?.setImageUri(R.id.iv_header_pic, { _, img ->
            val faceUrl = data.faceUrl
            if(faceUrl!=null)
                img.displayFromInternet(faceUrl)
        })
        (holder?.getView(R.id.iv_header_pic) as CornerImageView).setOnClickListener {
            clickHeaderListener(data.u1, data.u2)
        }

        // Both text fields are cleared before the null checks so a reused row never keeps the
        // previous entry's name or constellation.
        holder?.setText(R.id.tv_user_constellation, "")
        holder?.setText(R.id.tv_user_name, "")
        data.horoscope?.let {
            // The horoscope text gets "座" appended, so a null horoscope leaves the field
            // empty.
            holder?.setText(R.id.tv_user_constellation, it+"座")

        }
        data.userName?.let {
            holder?.setText(R.id.tv_user_name, data.userName)

        }

        // Only sex 1 gets the man icon; any other value, such as 0 or 2, gets the women icon.
        holder?.setImageResource(R.id.tv_user_age,if(data.sex==1) R.drawable.icon_sex_man else R.drawable.icon_sex_women)


        // Follow buttons are only shown when the list belongs to the logged-in user
        if(userId!=Preferences.getInt("key_userid",0)){
            holder!!.setViewVisibility(R.id.rl_container,View.GONE)
        }else{
            // Status 0 or 1 shows the add control, 2 the cancel control and 3 the mutual control;
            // any other status leaves all three hidden.
            when(data.status){
                0,1->{
                    holder?.getView<TextView>(R.id.tv_add_attention)?.visible()
                    holder!!.getView<TextView>(R.id.tv_cancel_attention)?.gone()
                    holder!!.getView<LinearLayout>(R.id.btn_mutual_attention_ll)?.gone()

                }
                2->{
                    holder?.getView<TextView>(R.id.tv_add_attention)?.gone()
                    holder!!.getView<TextView>(R.id.tv_cancel_attention)?.visible()
                    holder!!.getView<LinearLayout>(R.id.btn_mutual_attention_ll)?.gone()
                }
                3->{
                    holder?.getView<TextView>(R.id.tv_add_attention)?.gone()
                    holder!!.getView<TextView>(R.id.tv_cancel_attention)?.gone()
                    holder!!.getView<LinearLayout>(R.id.btn_mutual_attention_ll)?.visible()
                }
            }
            (holder.getView(R.id.btn_mutual_attention_ll) as LinearLayout).setOnClickListener {
                TipDialog.init(context).create("确定取消关注吗？", {},{
                    cancelOrAddAttentionListener(data.u1,data.u2,data.status)
                }).show()
            }
            (holder.getView(R.id.tv_cancel_attention) as TextView).setOnClickListener {
                TipDialog.init(context).create("确定取消关注吗？", {},{
                    cancelOrAddAttentionListener(data.u1,data.u2,data.status)
                }).show()
            }
            (holder.getView(R.id.tv_add_attention) as TextView).setOnClickListener {
                // Unlike the two cancel controls, adding calls the listener at once without a
                // confirmation dialog.
                cancelOrAddAttentionListener(data.u1,data.u2,data.status)
            }
        }

    }
}
