package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norvetia.muma.R
import com.norvetia.muma.data.entity.ChatConversation
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

import java.text.SimpleDateFormat

class ConversationAdapter(val context: Context,
                          private val list: List<ChatConversation>,
                          private val onItemClickListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder = CommonViewHolder(mInflate.inflate(R.layout.item_list_conversation, parent, false), viewType)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        val conversation = list[position]
        // Title, badge, time and text are written only when a conversation object is present.
        if (conversation.conversation != null) {

            holder.setText(R.id.item_name, conversation.conversation!!.title.toString())

            // A zero unread count hides the badge. Any other count shows it with that number.
            if (conversation.conversation!!.unReadMsgCnt == 0) {
                holder.getView<View>(R.id.item_count).gone()
            } else {
                holder.getView<View>(R.id.item_count).visible()
                holder.setText(R.id.item_count, conversation.conversation!!.unReadMsgCnt.toString())
            }

            if (conversation.conversation!!.latestMessage != null) {
                // The pattern gives a two-digit year and a 24-hour clock, using the default locale
                // and time zone. A new formatter is built on every bind.
                val dateFormat = SimpleDateFormat("yy-MM-dd HH:mm:ss")
                holder.setText(R.id.item_time, dateFormat.format(conversation.conversation!!.latestMessage.createTime).toString())
                // Only voice, image and text are matched. Any other content type leaves item_text
                // as it was last bound.
                when (conversation.conversation!!.latestMessage.contentType.name) {
                    "voice" -> holder.setText(R.id.item_text, "[语音]")
                    "image" -> holder.setText(R.id.item_text, "[图片]")
                    "text" -> holder.setText(R.id.item_text, conversation.conversation!!.latestText.toString())
                }
            } else {
                // Cleared so a recycled holder does not show the time and text of another
                // conversation.
                holder.setText(R.id.item_time, "")
                holder.setText(R.id.item_text, "")
            }
        }

        if (conversation.userInfo != null) {
            // A value starting with "http" also matches "https". Anything else falls back to
            // avatarFile.
            if (conversation.userInfo!!.avatar.toString().startsWith("http")) {
                (holder.getView<ImageView>(R.id.item_img)).displayFromInternet(conversation.userInfo!!.avatar.toString())
            } else {
                (holder.getView<ImageView>(R.id.item_img)).displayFromInternet(conversation.userInfo!!.avatarFile.toString())
            }
        }
        // Reports the adapter position captured at bind time.
        holder.setOnItemClickListener(View.OnClickListener { onItemClickListener.invoke(position) })
    }
}
