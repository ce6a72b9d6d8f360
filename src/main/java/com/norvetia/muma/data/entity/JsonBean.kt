/*
 * Only the province type implements IPickerViewData, and its name is the picker text. Every
 * property has a default, so an absent field stays empty.
 */
package com.norvetia.muma.data.entity

import com.bigkoo.pickerview.model.IPickerViewData

/**
 * 省市区数据（assets/province.json）：省名与其城市列表，城市含区县列表
 */
data class JsonBean(
    val name: String = "",
    val cityList: List<City> = listOf()
) : IPickerViewData {

    data class City(
        val name: String = "",
        val area: List<String> = listOf()
    )

    // 选择器显示的文字
    override fun getPickerViewText(): String = name
}
