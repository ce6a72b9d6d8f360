/*
 * Abstract base for activities that fixes the order of creation. It makes the status bar
 * translucent, records the activity in ActivityTaskStack and registers it with BusProvider. It
 * then calls parseIntent, sets the layout, and calls initVariables, initData and initViews in that
 * order. A State handed to onEvent is passed on to the subclass's onStateChange. It also offers a
 * runtime permission helper: the request goes to the system, the result is checked in
 * onRequestPermissionsResult, and any denial shows a dialog. onDestroy undoes both registrations.
 */
package com.norvetia.muma.base

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.Toast

import com.telradex.base.reduce.BusProvider
import com.telradex.base.reduce.State

abstract class BaseActivity : AppCompatActivity() {

    /**
     * 0x11 (17) marks requests made by requestRuntimePermissions so onRequestPermissionsResult
     * tells them from other codes, which go on to the fragments that asked.
     */
    private val RESULT_CODE_GENERAL_PERMISSION = 0x11
    /**
     * Built on the first denial and reused by later ones.
     */
    private var mPermissionDeniedDialog: AlertDialog? = null
    /**
     * Holds the callback of the latest request only. A new request replaces it, so an earlier
     * caller then gets no result.
     */
    private var mGrantedResult: GrantedResult? = null


    /**
     * parseIntent runs before setContentView, so a subclass can read its extras before the layout
     * exists. initViews runs last, after the data has been prepared.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTranslucentStatus()
        window.setBackgroundDrawable(null)
        super.onCreate(savedInstanceState)
        ActivityTaskStack.add(this)
        BusProvider.instance.register(this)
        parseIntent()
        setContentView(getLayoutId())
        initVariables()
        initData()
        initViews()
    }

    /**
     * #00FFFFFF has zero alpha, so the status bar is fully transparent on API 21 and above. When a
     * navigation bar is detected, the status bar is made translucent; otherwise the navigation bar
     * is.
     */
    private fun setTranslucentStatus() {
        window.decorView.fitsSystemWindows = true
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (Build.VERSION.SDK_INT >= 21)
            window.statusBarColor = Color.parseColor("#00FFFFFF")
        if (isNavigationBarShow()) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        else window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun isNavigationBarShow(): Boolean {
        // On API 17 and above, a difference between the real display height and the usable height
        // means a bar takes space. For example, 2160 against 2016 returns true. Below API 17, a
        // bar is assumed only when the device has neither a permanent menu key nor a back key.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val display = windowManager.defaultDisplay
            val size = Point()
            val realSize = Point()
            display.getSize(size)
            display.getRealSize(realSize)
            realSize.y != size.y
        } else {
            val menu = ViewConfiguration.get(this).hasPermanentMenuKey()
            val back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            !(menu || back)
        }
    }

    fun onEvent(state: State) = onStateChange(state)

    protected abstract fun getLayoutId(): Int

    protected abstract fun onStateChange(state: State)

    abstract class GrantedResult {
        // Both callbacks do nothing by default, so callers override only the ones they need.
        open fun onGranted(context: Context) {}
        open fun onDenied(context: Context) {}
    }

    open fun initVariables() {}

    open fun parseIntent() {}

    open fun initData() {}

    protected abstract fun initViews()

    fun requestRuntimePermissions(permissions: Array<String>, grantedResult: GrantedResult) {
        // Below M, permissions are granted at install time, so onGranted fires at once. Otherwise,
        // permissions already held are filtered out. For example, asking for CAMERA and
        // RECORD_AUDIO with CAMERA already held requests only RECORD_AUDIO. An empty remainder,
        // including an empty input array, calls onGranted without asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grantedResult.onGranted(this)
        } else {
            mGrantedResult = grantedResult
            val permissionArray = permissions
                    .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
                    .toTypedArray()
            if (permissionArray.isNotEmpty()) ActivityCompat.requestPermissions(this, permissionArray, RESULT_CODE_GENERAL_PERMISSION)
            else mGrantedResult?.onGranted(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == RESULT_CODE_GENERAL_PERMISSION) {
            if (grantResults.isNotEmpty()) {
                // Pairs each result with its permission by index and keeps the names that were not
                // granted. Any denial shows the dialog instead of calling onGranted. An empty
                // grantResults, as happens when the request is interrupted, calls neither
                // callback.
                val list = grantResults
                        .mapIndexed { index, i -> Pair(i, permissions[index]) }
                        .filter { it.first != PackageManager.PERMISSION_GRANTED }
                        .map { it.second }
                if (list.isEmpty()) {
                    mGrantedResult?.onGranted(this)
                } else {
                    showPermissionDeniedDialog()
                }
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showPermissionDeniedDialog() {
        // The negative button reports onDenied. The positive button opens this package's details
        // page in system settings and calls no callback, so the caller must request again
        // afterwards.
        if (mPermissionDeniedDialog == null) mPermissionDeniedDialog = AlertDialog.Builder(this)
                .setTitle("帮助")
                .setMessage("当前功能缺少必要权限")
                .setNegativeButton("取消", { dialog, _ ->
                    mGrantedResult?.onDenied(this)
                    dialog.dismiss()
                })
                .setPositiveButton("设置", { _, _ ->
                    Toast.makeText(this, "设置成功后请重新请求该操作", Toast.LENGTH_SHORT).show()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }).create()
        mPermissionDeniedDialog?.show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the add and register steps in onCreate.
        ActivityTaskStack.remove(this)
        BusProvider.instance.unregister(this)
    }
}
