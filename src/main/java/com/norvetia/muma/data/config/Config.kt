/*
 * Holds app-wide settings: third-party app ids, the server address, share links and local storage
 * folders. The share links are joined to BASE_URL at compile time. The folder paths are built from
 * the external storage path when Config is first accessed. Every folder except ROOT is a var and
 * can be reassigned at runtime.
 */
package com.norvetia.muma.data.config

import android.os.Environment

/**
 * 项目名：Muma
 *
 *
 * 类功能：@thread 配置文件
 */

object Config {
    const val APP_ID_WX = "YOUR_WX_APP_ID"
    const val APP_ID_QQ = "YOUR_QQ_APP_ID"
    const val APP_ID_WB = "YOUR_WB_APP_ID"
    //base url
    const val BASE_URL = "http://www.app.example"

    //分享地址
    const val SHARE_ADDRESS = "$BASE_URL/muma-h5/index.html#/talkDetails/"

    //文章分享地址
    const val SHARE_ARTICAL = "$BASE_URL/index.html#/articleDetails/"

    const val APPMSG = "YOUR_APPMSG_KEY"

    const val JS_PATH = "0506046b5f873976cefd5e077e5acb71/changeStyle.js"

    // wb
    const val WB_REDIRECT_URL = "http://www.sina.com"
    /**
     * The parts join into one comma-separated string with no spaces; each part ends with a comma
     * so that adjacent scopes stay separate.
     */
    const val WB_SCOPE = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog,invitation_write"

    //根文件夹
    val ROOT: String = "${Environment.getExternalStorageDirectory().path}/muma"
    //临时文件夹
    var TEMP: String = "$ROOT/temp"
    //照片文件夹
    var PHOTO: String = "$ROOT/photo"
    //声音文件夹
    var AUDIO: String = "$ROOT/audio"
    //视频文件夹
    var VIDEO: String = "$ROOT/video"
    //声音文件夹
    var VOICE: String = "$ROOT/voice"
    //图片文件夹
    var PIC: String = "$ROOT/pic"

    //阿里云oss链接
    var OSS_END_POINT: String = ""

}
