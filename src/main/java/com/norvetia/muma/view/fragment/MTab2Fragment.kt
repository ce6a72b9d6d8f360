/*
 * Shows a two-column grid of four module tiles and opens a separate screen for whichever tile is
 * tapped. initViews builds the module list, hands it to MTab2Adapter along with a click callback,
 * and attaches that adapter to the RecyclerView in the inflated layout. The adapter passes an Int
 * position back to clickModule, which maps it to an activity. The order of the list in initViews
 * must match the position cases in clickModule.
 */
package com.norvetia.muma.view.fragment

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.FansAndAttentionActivity
import com.norvetia.muma.view.activity.MyCollectActivity
import com.norvetia.muma.view.activity.MyDivinationActivity
import com.norvetia.muma.view.activity.MyInteractionActivity
import com.norvetia.muma.view.adapter.MTab2Adapter
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.norvetia.uilibrary.recycleView.wrap.WrapRecyclerView

/**
 * 我的Tab
 */
class MTab2Fragment : BaseFragment() {

    private lateinit var mAdapter: MTab2Adapter

    override fun initViews(view: View) {
        val context = context!!
        // List order fixes the tile positions: collect is 0, new fans 1, interaction 2 and
        // divination 3, as clickModule expects.
        val modules = arrayListOf(
            MTab2Adapter.Module(
                getString(R.string.str_module_collect),
                R.drawable.icon_m_moduel_collect
            ),
            MTab2Adapter.Module(
                getString(R.string.str_module_new_fans),
                R.drawable.icon_m_module_new_fans
            ),
            MTab2Adapter.Module(
                getString(R.string.str_module_interaction),
                R.drawable.icon_m_module_interaction
            ),
            MTab2Adapter.Module(
                getString(R.string.str_module_zhanbu),
                R.drawable.icon_m_module_zhanbu
            )
        )
        mAdapter = MTab2Adapter(context, modules) {
            clickModule(it)
        }

        // This reads this.view rather than the view parameter, so the fragment's root view must
        // already be set when initViews runs.
        val rcv = this.view!!.findViewById<WrapRecyclerView>(R.id.rcv)
        rcv.layoutManager = GridLayoutManager(rcv.context, 2)
        // The 3 dp gap is converted to pixels before it is given to the decoration; the two
        // trailing arguments of 2 match the grid's span count.
        val space = rcv.context.dp2px(3)
        rcv.addItemDecoration(SpaceItemDecoration(space, 1f, 2, 2))
        rcv.adapter = mAdapter
    }

    private fun clickModule(position: Int) {
        // A position outside 0..3 matches no case, so nothing happens.
        when (position) {
            0 -> {
                MyCollectActivity.start(context as Activity)
            }
            1 -> {
                val activity = context as Activity
                // The stored user id defaults to 0 when nothing is saved; it is passed with the
                // fixed value 1 and the nickname.
                val id = Preferences.getInt("key_userid", 0)!!
                val name = Preferences.userNickName
                FansAndAttentionActivity.start(activity, 1, id, name)
            }
            2 -> {
                MyInteractionActivity.start(context as Activity)
            }
            3 -> {
                MyDivinationActivity.start(context as Activity)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_m_tab2
    }

    override fun onStateChange(state: State) {
    }
}
