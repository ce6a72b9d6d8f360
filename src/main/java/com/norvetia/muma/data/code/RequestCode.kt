package com.norvetia.muma.data.code

/**
 * 项目名：Muma
 *
 *
 * 类功能：@thread 请求码类
 */

object RequestCode {
    /**
     * Codes must stay distinct because results are told apart only by request code. Support
     * fragments accept only values within the lower 16 bits.
     */
    const val REQUEST_USER_ADD_TAGS = 1001  // 添加标签
    const val REQUEST_SELECT_IMAGES = 2001  // select images
    const val REQUEST_TAKE_PHOTO = 3001  // take photo
    const val REQUEST_CROP_FOR_PERSONAL_AVATAR = 4001  // crop for personal avatar
    const val REQUEST_SELECT_TOPIC = 5001 // select topic
    const val REQUEST_SELECT_MORE_IMAGES = 6001 // select more images
    const val REQUEST_SELECT_LOCATION = 7001 // select location
    const val REQUEST_TAKE_VIDEO = 8001 // take video
    const val REQUEST_GET_COUPON = 9001 //优惠卷
}
