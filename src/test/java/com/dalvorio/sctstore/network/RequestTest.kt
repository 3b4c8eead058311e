/*
 * Exercises the app's request helpers against a MockWebServer: GET, form POST, bodiless POST and
 * PUT, a multipart upload, a read timeout and the response statuses. The server starts once for
 * the class, and its URL reaches the app through App.API_ROOT_PROPERTY. Each call subscribes a
 * Result observer, and await pumps the main looper until that observer is called or a toast
 * appears. Each test takes every request it caused from the server, because MockWebServer hands
 * recorded requests back first in, first out.
 */
package com.dalvorio.sctstore.network

import android.os.Looper
import com.dalvorio.common.network.OkHttpClientUtil
import com.dalvorio.common.network.RetrofitHelper
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.constant.Constant
import com.dalvorio.sctstore.network.request.BaseGetRequest
import com.dalvorio.sctstore.network.request.BasePostRequest
import com.dalvorio.sctstore.network.request.BasePutRequest
import com.dalvorio.sctstore.network.request.BaseUploadMultiRequest
import com.dalvorio.sctstore.ui.common.StringData
import com.dalvorio.sctstore.utils.SharedPreferencesUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RequestTest {

    /**
     * Shared by every test in the class. The property is set before any test builds its activity,
     * so the app's startup reads the mock server's root, and it is cleared after all tests are
     * done.
     */
    companion object {
        private val server = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
            System.setProperty(App.API_ROOT_PROPERTY, server.url("/").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.shutdown()
            System.clearProperty(App.API_ROOT_PROPERTY)
        }
    }

    class HostActivity : RxAppCompatActivity()

    /**
     * Built once per test instance and passed to each request helper as its RxAppCompatActivity
     * argument.
     */
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    /**
     * Records which callback ran; done lets await stop once either onSuccess or onError has been
     * called.
     */
    private class Result : BaseResponseObserver<StringData>() {
        var success: StringData? = null
        var error: String? = null
        var done = false
        override fun onSuccess(value: StringData) { success = value; done = true }
        override fun onError(error: String) { this.error = error; done = true }
    }

    /**
     * Loops for at most 10 seconds, idling the main looper so that posted callbacks run and
     * sleeping 10 ms so the network thread can answer. A toast also ends the wait, because a
     * login-status response reaches neither callback.
     */
    private fun await(result: Result) {
        val end = System.currentTimeMillis() + 10_000
        while (!result.done && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun post(body: String): Result {
        server.enqueue(MockResponse().setBody(body))
        val result = Result()
        BasePostRequest.post("api/test", hashMapOf("a" to "1"), StringData::class.java, activity).subscribe(result)
        await(result)
        return result
    }

    @Test
    fun startRestoresTheCachedTokenAndSendsToTheApiRoot() {
        val app = RuntimeEnvironment.getApplication() as App
        SharedPreferencesUtil.saveStr(app, Constant.APP_TOKEN_CACHE_NAME, Constant.APP_TOKEN_KEY, "cached-token")
        // Calling onCreate again makes startup read the token just cached into Constant.appToken.
        app.onCreate()
        assertEquals("cached-token", Constant.appToken)

        server.enqueue(MockResponse().setBody("""{"success":true,"status":200,"data":"ok"}"""))
        val result = Result()
        BaseGetRequest["api/ping", hashMapOf("q" to "x"), StringData::class.java, activity].subscribe(result)
        await(result)
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/ping", request.requestUrl.encodedPath())
        // The token travels as the v_zwsk query parameter of the GET.
        assertEquals("cached-token", request.requestUrl.queryParameter("v_zwsk"))
        assertEquals("ok", result.success?.data)
        // Constant.appToken is shared state, so it is reset for the other tests.
        Constant.appToken = ""
    }

    @Test
    fun responsesReachSuccessErrorOrTheLoginToast() {
        val ok = post("""{"success":true,"status":200,"message":"fine","data":"value"}""")
        assertEquals("value", ok.success?.data)
        val form = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        // The form carries the caller's a=1 plus language and v_zwsk fields added by the helper,
        // and the form string serves as the failure message.
        assertTrue(form, form.contains("a=1") && form.contains("language=" + Constant.language) && form.contains("v_zwsk="))

        val failed = post("""{"success":false,"status":500,"message":"Out of stock","data":{"x":1}}""")
        assertEquals("Out of stock", failed.error)
        assertNull(failed.success)
        server.takeRequest()

        for (status in listOf(300, 403)) {
            // The toast is cleared first, because await also stops on an earlier toast and the
            // assertion reads the latest one.
            ShadowToast.reset()
            val login = post("""{"success":true,"status":$status}""")
            assertEquals(activity.getString(R.string.login_status_error), ShadowToast.getTextOfLatestToast())
            assertNull(login.success)
            assertNull(login.error)
            server.takeRequest()
        }
    }

    @Test
    fun postAndPutWithoutABodyAreSent() {
        for ((method, request) in listOf("POST" to BasePostRequest.post("api/bare", StringData::class.java, activity),
                "PUT" to BasePutRequest.put("api/bare", StringData::class.java, activity))) {
            server.enqueue(MockResponse().setBody("""{"success":true,"status":200,"data":"sent"}"""))
            val result = Result()
            request.subscribe(result)
            await(result)
            assertEquals(method, server.takeRequest(5, TimeUnit.SECONDS)!!.method)
            assertEquals("sent", result.success?.data)
        }
    }

    @Test
    fun aTimeOutGivesTheTimeOutHint() {
        // Re-initialises Retrofit with a 300 ms read timeout. The 2 s header delay below outlasts
        // it, so the observer gets the time-out text.
        RetrofitHelper.init(server.url("/").toString(), OkHttpClientUtil.init().newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build())
        server.enqueue(MockResponse().setBody("{}").setHeadersDelay(2, TimeUnit.SECONDS))
        val result = Result()
        BasePostRequest.post("api/slow", hashMapOf(), StringData::class.java, activity).subscribe(result)
        await(result)
        assertEquals(activity.getString(R.string.network_time_out), result.error)
        server.takeRequest()
    }

    @Test
    fun aMultipartUploadSendsItsPartsAndTheCookie() {
        server.enqueue(MockResponse().setBody("""{"success":true,"status":200,"data":"stored"}"""))
        val part = MultipartBody.Part.createFormData("files", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        val result = Result()
        // The cookie is passed in the header map and arrives as the request's cookie header.
        BaseUploadMultiRequest.uploadFiles("api/upload", mutableListOf(part), mapOf("cookie" to "v_zwsk=t1"), StringData::class.java, activity)
            .subscribe(result)
        await(result)
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("v_zwsk=t1", request.getHeader("cookie"))
        val body = request.body.readUtf8()
        assertTrue(body.contains("name=\"files\"; filename=\"a.jpg\"") && body.contains("image/jpeg"))
        assertEquals("stored", result.success?.data)
    }
}
