/*
 * Shows two embedded three-column pickers of province, city and area, one inside the birth-address
 * frame and one inside the current-address frame. The options come from province.json in assets:
 * initJsonData reads the file, parseData turns each array element into a JsonBean, and the loop
 * then splits the beans into three parallel lists. Index i in options2Items and options3Items
 * belongs to province i in options1Items. initPickView hands both pickers the list objects it
 * finds in these fields when it runs.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.google.gson.Gson
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.JsonBean
import com.norvetia.muma.extension.dealDoubleText
import com.norvetia.muma.utils.GetJsonDataUtil
import com.norvetia.uilibrary.toolbar.CommonToolBar
import org.json.JSONArray

class CompleteInfoForAddress : BaseActivity() {
    companion object {

        fun start(context: Context) {
            val starter = Intent(context, CompleteInfoForAddress::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Province beans in file order; this is a var because initJsonData assigns the parsed list to
     * it, while the two lists below are val and only ever appended to.
     */
    private var options1Items = ArrayList<JsonBean>()
    /**
     * options2Items[i] holds the city names of province i, in the same order as that province's
     * cityList.
     */
    private val options2Items = ArrayList<ArrayList<String>>()
    /**
     * options3Items[i][c] holds the area names of city c in province i, with at least one entry
     * per city.
     */
    private val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    override fun getLayoutId(): Int {
        return R.layout.activity_complete_info_for_address
    }

    override fun initViews() {
        findViewById<CommonToolBar>(R.id.ctb).addLeftIcon(
            1,
            R.drawable.icon_left_back,
            11,
            20
        ) { finish() }
        findViewById<TextView>(R.id.tv_page_flag).text =
            "3/4".dealDoubleText(
                1,
                "#FF7A80",
                "#020202"
            ) { }
        initPickView()
        addClickListener()
    }

    private fun initPickView() {
        // Both pickers share styling and data and differ only in the frame they are drawn into;
        // neither is shown as a dialog, and the empty select listener means picking a value
        // triggers nothing.
        val pvOptionsBirth = OptionsPickerView.Builder(
            this,
            OptionsPickerView.OnOptionsSelectListener { _, _, _, _ -> })
            .setLayoutRes(R.layout.options_pickview) { }
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2.3f)
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .setTextColorCenter(Color.BLACK)
            .setOutSideCancelable(false)
            .setDecorView(findViewById<FrameLayout>(R.id.frame_layout_birth_address))
            .isDialog(false)//是否显示为对话框样式
            .build<Any>()

        // The back key does not dismiss the picker, and with setOutSideCancelable(false) neither
        // do outside taps, so it stays in its frame.
        pvOptionsBirth.setKeyBackCancelable(false)
        // The cast is unchecked: the lists actually hold Strings and are only retyped to fit the
        // picker's generic Any parameter.
        pvOptionsBirth.setPicker(options1Items, options2Items, options3Items as MutableList<MutableList<MutableList<Any>>>?)
        pvOptionsBirth.show(false)
        // Preselects index 5 of the first column, which is the sixth province in parsed order.
        pvOptionsBirth.setSelectOptions(5)

        val pvOptionsNow = OptionsPickerView.Builder(
            this,
            OptionsPickerView.OnOptionsSelectListener { _, _, _, _ -> })
            .setLayoutRes(R.layout.options_pickview) { }
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2.3f)
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .setTextColorCenter(Color.BLACK)
            .setOutSideCancelable(false)
            .setDecorView(findViewById<FrameLayout>(R.id.frame_layout_now_address))
            .isDialog(false)//是否显示为对话框样式
            .build<Any>()

        pvOptionsNow.setKeyBackCancelable(false)
        pvOptionsNow.setPicker(options1Items, options2Items, options3Items as MutableList<MutableList<MutableList<Any>>>?)
        pvOptionsNow.show(false)
        pvOptionsNow.setSelectOptions(5)
    }

    private fun addClickListener() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
        }
    }

    override fun initData() {
        super.initData()
        initJsonData()
    }

    private fun initJsonData() {
        //解析地址数据
        val jsonData = GetJsonDataUtil().getJson(this, "province.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(jsonData)//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean as ArrayList<JsonBean>

        // Walks provinces in file order, so each city list and area list is added at the same
        // index as its province.
        for (i in options1Items.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三极）

            for (c in options1Items[i].cityList.indices) {//遍历该省份的所有城市
                val cityName = options1Items[i].cityList[c].name
                cityList.add(cityName)//添加城市
                val cityAreaList = ArrayList<String>()//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (options1Items[i].cityList[c].area == null || options1Items[i].cityList[c].area.size == 0) {
                    // A city with null or empty area gets one empty string. For example, a
                    // province with a city having areas x and y and a second city with none yields
                    // city list [first, second] and area lists [[x, y], [""]], so every city has a
                    // third-column entry.
                    cityAreaList.add("")
                } else {

                    for (d in options1Items[i].cityList[c].area.indices) {//该城市对应地区所有数据
                        val areaName = options1Items[i].cityList[c].area[d]

                        cityAreaList.add(areaName)//添加该城市所有地区数据
                    }
                }
                province_AreaList.add(cityAreaList)//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)

        }
    }

    /**
     * Returns whatever was parsed before a failure. Malformed JSON gives an empty list. An element
     * that is not an object makes optJSONObject return null, so toString throws and only the
     * earlier entries are kept.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                // Each element is turned back into a string and mapped onto JsonBean by Gson on
                // its own.
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            // The exception is only logged; callers get the partial or empty list and no error
            // signal.
            e.printStackTrace()
        }

        return detail
    }

    override fun onStateChange(state: State) {
    }
}
