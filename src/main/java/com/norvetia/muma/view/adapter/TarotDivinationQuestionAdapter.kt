/*
 * Lists tarot divination questions followed by one trailing "more" row, choosing between two
 * layouts by view type. Normal rows show a question's text, method and participant count and pass
 * the tapped question to the caller's listener, while the trailing row opens the custom question
 * screen directly.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvetia.muma.R
import com.norvetia.muma.mvp.model.TarotDivinationQuestionWrapper
import com.norvetia.muma.view.activity.CustomTarotDivinationQuestionActivity
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class TarotDivinationQuestionAdapter(val context: Context, private val questionList: List<TarotDivinationQuestionWrapper.TarotDivinationQuestionInfo>,
                                     private val clickItemListener: (info: TarotDivinationQuestionWrapper.TarotDivinationQuestionInfo) -> Unit)
    : RecyclerView.Adapter<CommonViewHolder>() {

    /**
     * View type codes returned by getItemViewType and checked in both onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val ITEM_QUESTION_NORMOR = 1
        const val ITEM_QUESTION_MORE = 2
    }

    private val mInflate: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return if (viewType == ITEM_QUESTION_MORE) {
            CommonViewHolder(mInflate.inflate(R.layout.item_question_more, parent, false), viewType)
        } else {
            CommonViewHolder(mInflate.inflate(R.layout.item_tarot_divination_question_list, parent, false), viewType)
        }
    }

    // The last position holds the "more" entry after all questions
    override fun getItemViewType(position: Int): Int {
        // With three questions, positions 0 to 2 are normal rows and position 3, equal to
        // questionList.size, is the more row.
        return if (position == questionList.size) {
            ITEM_QUESTION_MORE
        } else {
            ITEM_QUESTION_NORMOR
        }
    }

    /**
     * The extra slot holds the more row, so an empty list still yields one item.
     */
    override fun getItemCount(): Int = questionList.size + 1

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_QUESTION_NORMOR) {
            val info = questionList[position]
            holder.setText(R.id.tv_divination_question_desc, info.description ?: "")
            // The shown count adds the two counters, for example initNum 100 and realNum 7
            // displays 107.
            holder.setText(R.id.tv_divination_num, "占卜人数 ${info.initNum + info.realNum}")
            holder.setText(R.id.tv_question_name, info.content)
            holder.setText(R.id.tv_divination_method, info.tarotArrayName)
            holder.setOnItemClickListener(View.OnClickListener {
                clickItemListener.invoke(info)
            })
        } else {
            // The more row binds no data and bypasses clickItemListener, starting the activity
            // from the adapter's context.
            holder.setOnItemClickListener(View.OnClickListener {
                CustomTarotDivinationQuestionActivity.start(context)
            })
        }

    }

}
