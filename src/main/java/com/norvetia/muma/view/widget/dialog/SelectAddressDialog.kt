/*
 * Shows a dialog pinned to the bottom of the screen with a three-level province, city and area
 * picker, and passes the chosen names to a callback. initJsonData reads province.json and fills
 * three lists. options1Items holds the provinces. options2Items and options3Items hold the
 * matching city and area names, kept in the same index order. create builds the dialog window and
 * embeds the picker in its frame layout. The layout's confirm button calls returnData, which fires
 * the select listener; the listener turns the three positions back into names and closes the
 * dialog.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.google.gson.Gson
import com.norvetia.muma.R
import com.norvetia.muma.data.entity.JsonBean
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.utils.GetJsonDataUtil
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager
import org.json.JSONArray

class SelectAddressDialog(private val ctx: Context) {

    /**
     * Assigned only in create; reading it earlier throws because it is lateinit.
     */
    private lateinit var mDialog: Dialog

    /**
     * Set at the end of create; the confirm button's click handler dereferences it with !!, so it
     * relies on create having finished.
     */
    var pickerViewAddress: OptionsPickerView<*>? = null

    /**
     * A var because initJsonData replaces the whole list. create hands the current instance to the
     * picker, so initJsonData must run before create or the picker keeps the empty list.
     */
    var options1Items: ArrayList<JsonBean> = ArrayList()
    /**
     * Entry i lists the city names of province i in options1Items.
     */
    val options2Items: ArrayList<ArrayList<String>> = ArrayList()
    /**
     * Entry [i][c] lists the area names of city c in province i; every city has at least one
     * entry, possibly "".
     */
    val options3Items: ArrayList<ArrayList<ArrayList<String>>> = ArrayList()

    fun create(selectAddressEvent: (String, String, String) -> Unit) {
        // The width is the screen width minus dp2px(8) on each side. The height is 262 dp when
        // density is exactly 2 and 222 dp otherwise.
        mDialog = Dialog.Builder(ctx)
            .setContentView(R.layout.dialog_select_address)
            .setWindowSize(
                DisplayManager.screenWidth
                        - (ctx.dp2px(8) * 2),
                ctx.dp2px(if (DisplayManager.density == 2F) 262 else 222)
            )
            .addAnimation(R.style.DialogAnimBottom)
            .create()
        mDialog.window.setGravity(Gravity.CENTER_HORIZONTAL)
        // Each setGravity call replaces the previous one, so the window ends up with BOTTOM
        // gravity.
        mDialog.window.setGravity(Gravity.BOTTOM)
        // Raises the window by the same 8 dp used as the side margin.
        mDialog.window.attributes.y = ctx.dp2px(8)

        val addressPicker = OptionsPickerView.Builder(
            ctx,
            OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, view ->//返回的分别是三个级别的选中位置
                selectAddressEvent(options1Items[options1].pickerViewText, options2Items[options1][option2], options3Items[options1][option2][options3])
                mDialog.dismiss()
            }
        )
            .setLayoutRes(R.layout.options_pickview_dialog) { v ->
                v.findViewById<TextView>(R.id.tv_confirm)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // returnData makes the picker report its current positions to the
                            // OnOptionsSelectListener above, which then calls the callback and
                            // dismisses the dialog.
                            pickerViewAddress!!.returnData()
                        }

                    })

            }
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .setTextColorCenter(Color.BLACK)
            .setOutSideCancelable(false)
            .setBgColor(Color.WHITE)
            .setDecorView(mDialog.findViewById<FrameLayout>(R.id.frame_layout))
            .isDialog(false)
            .build()
        // The back key does not close the picker.
        addressPicker.setKeyBackCancelable(false)

        addressPicker.setPicker(options1Items, options2Items, options3Items)//三级选择器
        addressPicker.show(false)
        // Starts on province position 5, city 2 and area 4, counted by index rather than by name.
        addressPicker.setSelectOptions(5, 2, 4)
        pickerViewAddress = addressPicker
        mDialog.show()
    }

    /**
     * options2Items and options3Items are only appended to and never cleared, while options1Items
     * is replaced, so the lists stay aligned only if this runs once.
     */
    fun initJsonData() { //解析数据

        val address = GetJsonDataUtil().getJson(ctx, "province.json")//获取json数据
        options1Items = this.parseData(address)
        for (i in options1Items.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三极）


            for (c in options1Items[i].cityList.indices) {//遍历该省份的所有城市
                val cityName = options1Items[i].cityList[c].name
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (options1Items[i].cityList[c].area != null) {
                    // An empty area array is treated like a missing one: either way the city gets
                    // a single "" area.
                    if (options1Items[i].cityList[c].area.size == 0) {
                        city_AreaList.add("")
                    } else {
                        for (j in options1Items[i].cityList[c].area.indices) {
                            city_AreaList.add(options1Items[i].cityList[c].area[j])
                        }
                    }
                } else {
                    city_AreaList.add("")
                }
                province_AreaList.add(city_AreaList)//添加该省所有地区数据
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
     * Parses the provinces one by one; on any exception it prints the trace and returns the
     * entries parsed so far, possibly none.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson<JsonBean>(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return detail
    }

    companion object {
        /**
         * Only constructs the dialog; the caller still runs initJsonData and then create.
         */
        fun init(ctx: Context): SelectAddressDialog {
            return SelectAddressDialog(ctx)
        }
    }
}
