package com.norvetia.muma.mvp.model

data class UploadFilesWrapper(
        val code: String,
        val message: String,
        val data: List<UploadFileInfo>
) {
    /**
     * Where one uploaded file can be fetched, in upload order.
     */
    data class UploadFileInfo(val url: String)
}
