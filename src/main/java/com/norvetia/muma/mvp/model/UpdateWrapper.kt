package com.norvetia.muma.mvp.model

data class UpdateWrapper(
        val code: String,
        val message: String,
        val data: UpdateInfo
) {
    /**
     * The update dialog shows when versionStatus and versionSwitch are both 1; active 1 makes it
     * mandatory. url is the dialog's image.
     */
    data class UpdateInfo(
            val versionStatus: Int,
            val versionSwitch: Int,
            val url: String,
            val active: Int
    )
}
