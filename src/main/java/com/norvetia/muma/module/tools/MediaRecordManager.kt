package com.norvetia.muma.module.tools

/**
 * 媒体录制管理器<p>
 */
class MediaRecordManager {

}
