/*
 * Shows a bottom-anchored dialog with a three-wheel province, city and area picker, and reports
 * the chosen names through a callback. initJsonData reads province.json, parses it with Gson into
 * province beans, and flattens it into three parallel lists indexed by province, then city, then
 * area. create hands those lists to the picker, so initJsonData must run first on the same
 * instance or the wheels are empty. Confirming passes the three names to the caller and then
 * dismisses the dialog.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.listener.CustomListener
import com.google.gson.Gson
import com.norvetia.muma.R
import com.norvetia.muma.data.entity.JsonBean
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.utils.GetJsonDataUtil
import com.norvetia.muma.view.widget.dialog.base.Dialog
import org.json.JSONArray

class AddressDialog {
    /**
     * Assigned only in create; the select listener dismisses through it, so create must have run.
     */
    private lateinit var mDialog: Dialog
    private val ctx: Context

    constructor(ctx: Context){
        this.ctx = ctx
    }

    companion object {
        fun init(ctx: Context): AddressDialog {
            return AddressDialog(ctx)
        }
    }



    /**
     * Kept so the confirm button in the custom layout can reach the picker that owns it; it is set
     * right after build and before the dialog shows.
     */
    private var pickerViewAddress: OptionsPickerView<*>? = null

    /**
     * Parallel data: options2Items[p] holds the city names of province p, and options3Items[p][c]
     * the area names of city c in province p, so the same indices address all three lists.
     */
    private var options1Items: ArrayList<JsonBean> = ArrayList()
    private val options2Items: ArrayList<ArrayList<String>> = ArrayList()
    private val options3Items: ArrayList<ArrayList<ArrayList<String>>> = ArrayList()


    /**
     * Each call builds a fresh dialog and picker; selectAddressEvent receives the names at the
     * selected wheel positions.
     */
    fun create(selectAddressEvent: (province: String, city: String, area: String) -> Unit){

        mDialog = Dialog.Builder(ctx)
            .setContentView(R.layout.dialog_address)
            .addAnimation(R.style.DialogAnimBottom)
            .create()

        mDialog.window.setGravity(Gravity.CENTER_HORIZONTAL)

        mDialog.window.setGravity(Gravity.BOTTOM)
        val attributes = mDialog.window.attributes
        attributes.y = ctx.dp2px(8)

        // Receives the three wheel positions; for positions (0, 1, 2) it passes province 0's name,
        // that province's second city and that city's third area, then closes the dialog.
        val pvOptions = OptionsPickerView.Builder(ctx, object: OptionsPickerView.OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val pickerViewText = options1Items[options1].pickerViewText
                val str2 = options2Items[options1][options2]
                val str3 = options3Items[options1][options2][options3]

                selectAddressEvent(pickerViewText, str2, str3)
                mDialog.dismiss()

            }
        })
            .setLayoutRes(R.layout.options_address_dialog, object : CustomListener {

                override fun customLayout(v: View) {
                    v.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                        // returnData makes the picker report its current positions to the select
                        // listener above, which does the lookup and the dismissal.
                        pickerViewAddress!!.returnData()
                    }
                }
            })
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2.0f)
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .setTextColorCenter(Color.BLACK)
            .setOutSideCancelable(false)
            .setBgColor(Color.WHITE)
            .setDecorView(mDialog.findViewById<FrameLayout>(R.id.frame_layout))
            .isDialog(false)
            .build()

        // Neither the back key nor an outside tap cancels the picker, which is drawn inside the
        // dialog's frame_layout as its decor view.
        pvOptions.setKeyBackCancelable(false)
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show(false)
        // Applied after setPicker, so the starting positions index into the loaded lists: province
        // 5, its city 2 and that city's area 4.
        pvOptions.setSelectOptions(5, 2, 4)

        pickerViewAddress = pvOptions

        mDialog.show()
    }

    /**
     * Replaces options1Items but only appends to the other two lists, so the three stay aligned by
     * index when it runs once per instance.
     */
    fun initJsonData() {
        /**
         * 读取 province.json 文件数据
         */

        val jsonData = GetJsonDataUtil().getJson(ctx, "province.json")

        val jsonBean = parseData(jsonData) // 用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean

        for (i in jsonBean.indices) { // 遍历省份
            val cityList = ArrayList<String>() // 该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>() // 该省的所有地区列表（第三级）

            for (c in 0 until jsonBean[i].cityList.size) { // 遍历该省份的所有城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName) // 添加城市
                val city_AreaList = ArrayList<String>() // 该城市的所有地区列表

                /**
                 * 添加地区数据
                 */
                if (jsonBean[i].cityList[c].area == null || jsonBean[i].cityList[c].area.size == 0) {
                    city_AreaList.add("")
                } else {
                    for (d in 0 until jsonBean[i].cityList[c].area.size) { // 该城市对应地区所有数据
                        val area = jsonBean[i].cityList[c].area[d]

                        city_AreaList.add(area)
                    }
                }
                province_AreaList.add(city_AreaList) // 添加该省所有地区数据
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
     * Each array element is turned back into a string and mapped to JsonBean. On the first
     * failure, such as bad JSON or a non-object element, the exception is printed and the beans
     * parsed so far are returned, possibly none.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return detail
    }
}
