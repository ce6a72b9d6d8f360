/*
 * Tracks, opens and hides the soft keyboard through the InputMethodManager fetched from
 * App.instance, which must be non-null when any of these methods run. The class can only be
 * reached through get(), which creates one shared instance on first call and returns it after
 * that. addListenerToRootView guesses whether the keyboard is up by comparing the root view's
 * bottom with the visible window frame on every global layout pass. Each time it judges the
 * keyboard to be shown, it stores the measured height in Preferences under "key_keyboard_height".
 */
package com.norvetia.muma.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.norvetia.muma.base.App
import com.norvetia.muma.module.tools.Preferences

class KeyboardUtils private constructor() {
    /**
     * Hides whatever soft keyboard belongs to the window holding editText; flag 0 means no extra
     * hide conditions.
     */
    fun hideKetBoard(editText: EditText) {
        val inputManager = App.instance!!
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0)
    }

    fun openKeyBoard(editText: EditText) {
        // Makes the field focusable in both modes first, so requestFocus can succeed on a field
        // that was set non-focusable.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // The focus request runs now, but the keyboard request runs 200 ms later on the UI
        // thread. The cursor is then moved to the end of the text.
        editText.postDelayed({
            val imm = App.instance!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
            editText.setSelection(editText.text.length)
        }, 200)
    }

    fun addListenerToRootView(activity: Activity,
                              openKeyBoardEvent: () -> Unit,
                              closeKeyBoardEvent: () -> Unit) {
        // Listens on the decor view's root so the whole window's layout changes are observed, not
        // just one child.
        val rootView = activity.window.decorView.rootView
        // Called on every layout pass, so one of the two callbacks runs repeatedly, not only when
        // the keyboard state changes.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (isKeyboardShown(rootView)) {
                            openKeyBoardEvent()
                        } else {
                            closeKeyBoardEvent()
                        }
                    }
                })
    }

    private fun isKeyboardShown(rootView: View): Boolean {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val resources = rootView.resources
        val dm = resources.displayMetrics
        /** 两者高度差超过100dp，则说明键盘弹起了  */
        val offset = rootView.bottom - rect.bottom
        val arrived = offset > 100 * dm.density
        /** 但是不同机型的键盘高度不同，所以用偏移量去计算  */
        if (arrived) {
            Preferences.saveInt("key_keyboard_height", offset)
        }
        return arrived
    }

    companion object {
        private var instance: KeyboardUtils? = null
        private fun setInstance(keyboardUtils: KeyboardUtils) {
            instance = keyboardUtils
        }

        private fun getInstance(): KeyboardUtils? {
            if (instance == null) {
                setInstance(KeyboardUtils())
            }
            return instance
        }

        fun get(): KeyboardUtils {
            return getInstance()!!
        }
    }
}
