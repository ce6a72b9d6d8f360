/*
 * Shows the device's current place name and address from the AMap location client, and hands the
 * chosen place name back to the calling activity as a result. initViews sets up the toolbar,
 * builds the client with its options, starts locating and wires the two tap targets. The listener
 * stores each callback's location in address, fills the two text views on success or toasts on
 * failure, then stops the client. A tap returns either that location's poiName or an empty string
 * under the "data" extra, and onDestroy releases the client.
 */
package com.norvetia.muma.view.activity

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.App
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.toast
import com.norvetia.uilibrary.toolbar.CommonToolBar

class LocationActivity : BaseActivity() {

    private lateinit var locationClient: AMapLocationClient
    private lateinit var locationOption: AMapLocationClientOption
    /**
     * Set on every callback before the error check, so it can hold a failed fix as well as a
     * successful one.
     */
    private var address: AMapLocation? = null

    companion object {
        /**
         * The caller gets the outcome in onActivityResult under this request code, with the place
         * name or an empty string in the "data" extra.
         */
        fun start(context: Activity, code: Int) {
            context.startActivityForResult(Intent(context, LocationActivity::class.java), code)
        }
    }

    override fun onStateChange(state: State) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activit_location
    }

    override fun initViews() {
        with(findViewById<CommonToolBar>(R.id.ctb)) {
            setTitle("所在位置", 16f)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }
        initLocation()
        startLocation()
        addClickEvent()

    }

    private fun addClickEvent() {
        findViewById<TextView>(R.id.tv_no_show).setOnClickListener {
            val intent = Intent()
            // An empty string is the result for choosing not to show a location.
            intent.putExtra("data", "")
            this.setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_details_address).setOnClickListener {
            val intent = Intent()
            // Taps are ignored until the listener has stored a location.
            val current = address ?: return@setOnClickListener
            intent.putExtra("data", "${current.poiName}")
            this.setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Must run before startLocation, which uses both lateinit fields.
     */
    private fun initLocation() {
        locationClient = AMapLocationClient(App.instance)
        locationOption = getDefaultOption()
        locationClient.setLocationOption(locationOption)
        locationClient.setLocationListener(AMapLocationListener { location ->
            address = location
            if (null != location) {
                if (location.errorCode == 0) {

                    findViewById<TextView>(R.id.tv_location_name).text = location.poiName

                    findViewById<TextView>(R.id.tv_location_address).text = location.address

                } else {
                    toast("定位失败")
                }
            }
            // Stopping inside the listener means each startLocation yields a single callback, even
            // though the options request continuous updates every 2000 ms.
            locationClient.stopLocation()
        })

    }

    private fun startLocation() {
        locationClient.setLocationOption(locationOption)
        locationClient.startLocation()
    }

    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式为高精度
        mOption.isGpsFirst = false //设置是否gps优先
        mOption.httpTimeOut = 30000 //设置网络请求超时时间
        mOption.interval = 2000 //设置定位间隔
        mOption.isNeedAddress = true //设置是否返回逆地理地址信息
        mOption.isOnceLocation = false //设置是否单次定位
        mOption.isOnceLocationLatest = false //设置是否等待wifi刷新
        // This setter is static, so it applies to the client class as a whole rather than to
        // mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP) //设置网络请求的协议
        mOption.isSensorEnable = false //设置是否使用传感器
        mOption.setWifiScan(true) //设置是否开启wifi扫描
        mOption.isLocationCacheEnable = true //设置是否使用缓存定位
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT //设置逆地理信息的语言
        return mOption
    }

    override fun onDestroy() {
        // Prevents an access error on the lateinit field if the activity is destroyed before
        // initLocation ran.
        if (::locationClient.isInitialized) {
            locationClient.onDestroy()
        }
        super.onDestroy()
    }
}
