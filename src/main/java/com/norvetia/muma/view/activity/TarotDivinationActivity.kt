/*
 * Shows tarot question categories as swipeable pages, each with a tab. initViews attaches the
 * presenter, sets up the title bar and asks for every question type. The presenter reports back
 * through success, and initFragment then builds one tab title and one TarotDivinationFragment per
 * category and binds them to the ViewPager. When a page is selected, the matching tab is selected
 * too.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.model.TarotDivinationQuestionTypeWrapper
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.view.adapter.FragmentAdapter
import com.norvetia.muma.view.fragment.TarotDivinationFragment
import kotlinx.android.synthetic.main.activity_tarot_divination.*

class TarotDivinationActivity : BaseActivity(), ConstellationContract.View, ViewPager.OnPageChangeListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TarotDivinationActivity::class.java))
        }
    }

    // The starting tab and page. Nothing shown changes it from 0.
    private var currentIndex = 0
    // Each title sits at the same index as its category and its adapter page.
    private val categoryTitle = mutableListOf<String>()
    private lateinit var mAdapter: FragmentAdapter
    // Lazy, so the presenter is only created when initViews first uses it.
    private val constellationPresenter by lazy {
        ConstellationPresenter()
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            // Only this result code builds pages. Any other code passed to success is ignored.
            10207 -> {
                initFragment(data as List<TarotDivinationQuestionTypeWrapper.TarotDivinationQuestionType>)
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tarot_divination
    }

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        constellationPresenter.attachView(this)
        ctb.setTitle(getString(R.string.str_tarot_divination), 16f)
        ctb.addLeftIcon(1,
                R.drawable.icon_left_back,
                11,
                20) {
            finish()
        }
        // The reply comes back later through success, so the tabs and pages are built from there.
        constellationPresenter.getQuestionAllTypes()
        addClickEvent()
    }

    private fun initFragment(lists: List<TarotDivinationQuestionTypeWrapper.TarotDivinationQuestionType>) {
        for (i in 0 until lists.size) {
            categoryTitle.add(lists[i].name)
        }
        tab_layout.bindViewPager(viewPager)
        tab_layout.setTitle(categoryTitle, currentIndex)
        mAdapter = FragmentAdapter(supportFragmentManager)
        // The index ties each title to the category id at that position. For example, three
        // categories give pages 0, 1 and 2.
        categoryTitle.forEachIndexed { index, _ ->
            mAdapter
                    .addFragment(TarotDivinationFragment.newInstance(lists[index].id),
                            categoryTitle[index])
        }
        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(this)
        // Set to the page count, so every category fragment stays loaded once it has been created.
        viewPager.offscreenPageLimit = categoryTitle.size
        viewPager.currentItem = currentIndex
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so later replies no longer reach this destroyed activity.
        constellationPresenter.detachView()
    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int,
                                positionOffset: Float,
                                positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Keeps the tab bar in step when the user swipes. The !! throws if there is no tab at that
        // position.
        tab_layout.getTabAt(position)!!.select()
    }

    private fun addClickEvent() {

    }
}
