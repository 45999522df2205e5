/*
 * Runs the feedback and update coroutines against a local ApiServer and checks what reaches each
 * view model's LiveData and which toasts appear. The "dawdler.api" property that ApiRepository
 * reads is pointed at that server. Each test starts its own server, and the property is cleared
 * afterwards so ApiRepository falls back to its default address.
 */
package app.viewmodel.coroutines

import apiserver.ApiServer
import com.dormevo.calculator.dawdler.bean.FeedbackBean
import com.dormevo.calculator.dawdler.bean.UpdateRequest
import com.dormevo.calculator.dawdler.vm.FeedbackViewModel
import com.dormevo.calculator.dawdler.vm.MainViewModel
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApiCoroutinesTest {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back from server.address; the
        // tests below find version 5 offered as newer than 3.
        server = ApiServer.start(0, 5)
        System.setProperty("dawdler.api", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("dawdler.api")
    }

    @Test
    fun feedbackReplyWithNewIdReachesLiveData() {
        val vm = FeedbackViewModel()
        runBlocking { GetFeedbackCoroutine(vm, FeedbackBean("闹钟不响", "qq 12345"))() }
        assertEquals(FeedbackBean("闹钟不响", "qq 12345", 1), vm.liveData.value)
        runBlocking { GetFeedbackCoroutine(vm, FeedbackBean("second", ""))() }
        // The server numbers stored feedback from 1, so the second entry gets id 2.
        assertEquals(2L, vm.liveData.value!!.id)
    }

    @Test
    fun newerVersionReachesLiveData() {
        val vm = MainViewModel()
        runBlocking { GetMainUpdateCoroutine(vm, UpdateRequest(3))() }
        assertEquals(5, vm.liveData.value)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun noNewerVersionOrServerStoppedKeepsLiveDataAndToasts() {
        val vm = MainViewModel()
        vm.liveData.value = 4
        runBlocking { GetMainUpdateCoroutine(vm, UpdateRequest(5))() }
        assertEquals(4, vm.liveData.value)
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())

        // With the server stopped the POST throws an IOException, which ApiRepository returns as
        // an Error; LiveData keeps 4, and a second toast is shown.
        server.stop(0)
        runBlocking { GetMainUpdateCoroutine(vm, UpdateRequest(1))() }
        assertEquals(4, vm.liveData.value)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
