package com.norvetia.muma.data.entity

/**
 * Data class representing a folder containing pictures.
 * It holds the name of the folder and the list of image URIs in that folder.
 */
data class PictureFolderModel(
    var folderName: String? = "", // The name of the folder
    var imageUriList: MutableList<String> = mutableListOf() // The list of image URIs in the folder
)
