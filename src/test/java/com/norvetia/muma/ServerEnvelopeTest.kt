package com.norvetia.muma

import com.norvetia.muma.mvp.model.LoginResponseWrapper
import com.norvetia.muma.mvp.model.UpdateWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stand-in's envelope {code, message, data} as the app's models and presenters read it. */
@RunWith(RobolectricTestRunner::class)
class ServerEnvelopeTest {
    @Test
    fun successCodeHandsTheDataOnAndAFailureCodeTheMessage() {
        StandIn.server
        val view = RecordingView()
        AnotherPresenter().apply { attachView(view) }.checkUpdate("1.0.0")
        awaitMain { 10318 in view.successes }
        assertEquals(1, (view.successes[10318] as UpdateWrapper.UpdateInfo).versionStatus)

        val user = UserPresenter().apply { attachView(view) }
        user.userLoginByMobile(2, "13900000099", "123456", "")
        awaitMain { 10001 in view.errors }
        val wrapper = view.errors[10001] as LoginResponseWrapper
        assertTrue(wrapper.code != "0200")
        assertEquals("验证码错误或已失效", wrapper.message)
        assertTrue(10001 !in view.successes)
    }
}
