/*
 * Holds one user's profile record: bookkeeping fields, personal details, and current and home
 * locations, each starting at zero or an empty string.
 */
package com.norvetia.muma.mvp.model

class UserInfo {
    val id: Int = 0
    val createTime: String = ""
    val modifyTime: String = ""//修改时间
    val status: Int = 0
    val userId: Int = 0
    val remark: String = ""

    val nickName: String = ""//昵称
    val realName: String = ""//姓名
    val idCard: String = ""//证件
    val mobile: String = ""
    val profession: String = ""
    val email: String = ""
    val age: Int = 0
    val birthDay: String = ""//出生日期
    val birthTime: String = ""//出生时间
    val horoscope: String = ""//星座
    val sex: Int = 0

    /**
     * Only the province, city and area fields are var and can be reassigned after creation; both
     * county fields stay val.
     */
    var currentProvince: String = ""//省
    var currentCity: String = ""//市
    val currentCounty: String = ""//当前县
    var currentArea: String = ""//区
    var homeProvince: String = ""
    var homeCity: String = ""
    val homeCounty: String = ""
    var homeArea: String = ""
}
