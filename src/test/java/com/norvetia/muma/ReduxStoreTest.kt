package com.norvetia.muma

import com.norvetia.muma.base.App
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.redux.action.UserActionCreator
import com.norvetia.muma.redux.reduce.UserReduce
import com.norvetia.muma.redux.state.StringState
import com.telradex.base.reduce.BusProvider
import com.telradex.base.reduce.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class Subscriber {
    val states = mutableListOf<State>()
    fun onEvent(state: State) {
        states += state
    }
}

@RunWith(RobolectricTestRunner::class)
class ReduxStoreTest {
    @Test
    fun actionReachesItsReduceAndTheStateReachesSubscribers() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val subscriber = Subscriber()
        BusProvider.instance.register(subscriber)
        try {
            UserActionCreator.changeUserPhoto("http://127.0.0.1/files/face.png")
            UserActionCreator.changeUserTags()
        } finally {
            BusProvider.getInstance().unregister(subscriber)
        }
        assertEquals(listOf(
            StringState(UserReduce.ACTION_CHANGE_USER_PHOTO, 1, "http://127.0.0.1/files/face.png"),
            StringState(UserReduce.ACTION_CHANGE_USER_TAGS, 1, "")), subscriber.states)
        // the photo reduce saves the avatar before it reports
        assertEquals("http://127.0.0.1/files/face.png", Preferences.getString("key_user_avatar"))
    }
}
