/*
 * Checks through two blocking HTTP GETs whether the service is under maintenance, and records the
 * result in AppConfig.maintenanceState and in the Bundle passed in. The first request reads a
 * status code, and only a code other than "1000" leads to the second request. That second request
 * fetches the maintenance details for AppConfig.ENVIRONMENT, while the first always queries
 * env=prod. If the payload's "isupdate" is "yes", its four text fields go into the Bundle and the
 * state becomes 1; otherwise the state becomes 0. Exceptions from either stage are logged and
 * swallowed, and execute() blocks, so run() needs a background thread.
 */
package com.meltatec.community.activity

import android.os.Bundle
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.AppConfig
import unnamed.JsonUtils
import unnamed.LogUtils

/**
 * The Bundle is filled in place, so whoever holds this instance sees the maintenance strings after
 * run() returns.
 */
class MaintainCheckTask(private val bundle: Bundle) : Runnable {
    override fun run() {
        try {
            val httpClient = OkHttpClient()
            val mBuilder = Request.Builder()
                    .url("${AppConfig.baseUrl}/api/fetch_all_configs" +
                            "?appName=maintain_status&env=prod")
            val response = httpClient.newCall(mBuilder.build()).execute()
            // A missing body throws into the outer catch, so neither the Bundle nor
            // maintenanceState changes.
            val body = response.body() ?: throw NullPointerException()
            val responseBody = body.string()
            val status_code = JsonUtils.toJsonObject(responseBody).getString("code")
            LogUtils.log("停机校验状态码:$status_code")
            //1000表示正常运行
            if (status_code == "1000") {
                // Returning here keeps maintenanceState at its previous value; it is not reset to
                // 0.
                return
            }
            try {
                val httpClient = OkHttpClient()
                val mBuilder = Request.Builder()
                        .url("${AppConfig.baseUrl}/api/fetch_all_app_address" +
                                "?appName=maintain_page&env=" + AppConfig.ENVIRONMENT)
                val response = httpClient.newCall(mBuilder.build()).execute()
                val body = response.body() ?: throw NullPointerException()
                var responseBody = body.string()

                //过滤特殊字符
                responseBody = responseBody.replace("\r\n\t", "")
                responseBody = responseBody.replace("\t", "")
                responseBody = responseBody.replace("\r", "")
                responseBody = responseBody.replace("\n", "")
                responseBody = responseBody.replace("\r\n", "")
                LogUtils.log("停机数据:$responseBody")
                val isupdate = JsonUtils.toJsonObject(responseBody).getString("isupdate")//判断是否有停机状态(yes/no)
                val times = JsonUtils.toJsonObject(responseBody).getString("times")//中文日期
                val date = JsonUtils.toJsonObject(responseBody).getString("date")//中文时间
                val entimes = JsonUtils.toJsonObject(responseBody).getString("entimes")//英文日期
                val endate = JsonUtils.toJsonObject(responseBody).getString("endate")//英文时间
                LogUtils.log("停机数据：${status_code}${isupdate}${times}${date}${entimes}${endate}")
                // The comparison is exact and case-sensitive, so any value other than "yes" clears
                // the state and writes nothing to the Bundle.
                if (isupdate == "yes") {//停机

                    bundle.putString("times", "$times")
                    bundle.putString("date", "$date")
                    bundle.putString("entimes", "$entimes")
                    bundle.putString("endate", "$endate")
                    AppConfig.maintenanceState = 1//停机状态
                } else {
                    AppConfig.maintenanceState = 0//正常状态
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.log("停机服务异常访问：$e")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.log("停机服务异常访问：$e")
        }
    }
}
