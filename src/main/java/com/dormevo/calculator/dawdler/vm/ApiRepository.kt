package com.dormevo.calculator.dawdler.vm

import com.dormevo.calculator.dawdler.bean.FeedbackBean
import com.dormevo.calculator.dawdler.bean.UpdateRequest
import com.dormevo.calculator.dawdler.bean.base.ResultData
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Talks to the app's API server, whose base address is the system property "dawdler.api"
 * (default: this machine, port 8080). Each call posts its request as JSON.
 */
class ApiRepository {
    private val gson = Gson()

    /** Success with the stored feedback and its new id. */
    fun fetchFeedback(bean: FeedbackBean): ResultData<FeedbackBean> =
        post("feedback", bean) { gson.fromJson(it, FeedbackBean::class.java) }

    /** Success with the newer version code; Error when there is none or the server can't be reached. */
    fun fetchUpdate(body: UpdateRequest): ResultData<Int> =
        post("update", body) { gson.fromJson(it, JsonObject::class.java)["versionCode"].asInt }

    private fun <T> post(path: String, body: Any, parse: (String) -> T): ResultData<T> = try {
        val base = System.getProperty("dawdler.api", "http://127.0.0.1:8080")
        val connection = URL("$base/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            ResultData.Success(parse(connection.inputStream.reader().use { it.readText() }))
        } else {
            ResultData.Error(IOException("HTTP ${connection.responseCode}"))
        }
    } catch (e: IOException) {
        ResultData.Error(e)
    }
}
