/*
 * Keeps a map from school name to school id, filled in the background when the singleton is first
 * created. loadSchools reads a cached JSON file first, then requests the full college list from
 * the network when the map is empty, no fetch time is stored, or the stored time is too old. A
 * successful, non-empty network parse replaces the map, rewrites the cache file and stores the
 * fetch time in PrefsStore. The schoolsLoaded flag stops loadSchools from starting again while a
 * load is in progress and is cleared after every network outcome.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model

import android.text.TextUtils
import com.zaltatro.collegeshortvideo.FxApplication
import com.zaltatro.collegeshortvideo.module.homepage.college.protocol.CollegeListRequest
import com.zaltatro.collegeshortvideo.time.TimeUnitsKt.toMillis
import com.zaltatro.common.utils.FileUtils2
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import com.zaltatro.shortvideo.common.helper.PrefsStore
import com.zaltatro.shortvideo.common.helper.TaskExecutor
import com.zaltatro.shortvideo.common.util.DebugLog
import org.json.JSONObject
import java.util.HashMap

class SchoolIdMapModel private constructor() {
    /**
     * Keyed by school_name; a duplicate name keeps the id read last.
     */
    private val schoolIdMap: HashMap<String, String> = HashMap()
    private var schoolsLoaded = false
    private val cachePath: String = FxApplication.appContext.filesDir.path + "/.schoolIds"

    /**
     * 解析学校数据
     */
    private fun parseSchools(jsonObject: JSONObject): Boolean {
        // Parses into a temporary map so the live map is only replaced when something was read.
        // Provinces and cities with empty names are skipped together with their schools, and any
        // exception stops the loops but keeps the entries collected before it.
        val tempMap = HashMap<String, String>()
        val data = jsonObject.optJSONArray("data")
        data?.apply {
            try {
                for (i in 0 until length()) {
                    val province = data.getJSONObject(i)
                    if (TextUtils.isEmpty(province.optString("name"))) continue
                    val cities = province.optJSONArray("cities")
                    cities?.apply {
                        for (j in 0 until length()) {
                            val city = cities.getJSONObject(j)
                            if (TextUtils.isEmpty(city.optString("name"))) continue
                            val schools = city.optJSONArray("schools")
                            for (k in 0 until schools.length()) {
                                val school = schools.getJSONObject(k)
                                val schoolName = school.getString("school_name")
                                val schoolId = school.getString("school_id")
                                tempMap[schoolName] = schoolId
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                if (DebugLog.isDebug()) e.printStackTrace()
            }
        }
        // An empty result leaves the previous map untouched and returns false, so callers skip
        // caching.
        return if (tempMap.size > 0) {
            schoolIdMap.clear()
            schoolIdMap.putAll(tempMap)
            true
        } else {
            false
        }
    }

    private fun loadSchools() {
        if (!schoolsLoaded) {
            // Set before any work so a second call during loading returns at once; it stays true
            // when no network request is made.
            schoolsLoaded = true
            val schoolInfo = FileUtils2.readString(cachePath)
            if (!TextUtils.isEmpty(schoolInfo)) {
                DebugLog.infoTag("SchoolIdMapModel", "SchoolIdMapModel 从缓存文件中解析")
                // A malformed cache file is skipped here, and the network refresh below still runs.
                val jsonObject = try { JSONObject(schoolInfo) } catch (e: Exception) { null }
                if (jsonObject != null) parseSchools(jsonObject)
            }
            val fetchTime = PrefsStore.getLong("SCHOOL_ID_FETCH_TIME", 0)
            // An empty map after reading the cache, a missing fetch time (0) or an age of
            // toMillis(15) or more triggers the request; otherwise the cached data is used as is.
            if (schoolIdMap.size <= 0 || fetchTime <= 0 || System.currentTimeMillis() - fetchTime >= toMillis(15)) {
                DebugLog.infoTag("SchoolIdMapModel", "SchoolIdMapModel 请求网络接口数据")
                val getAllSchoolProtocol = CollegeListRequest(FxApplication.appContext)
                getAllSchoolProtocol.requestCollegeList(object : HttpProtocol.RawStringCallback() {
                    override fun onSuccess(json: String?) {
                        val jsonObject = try {
                            JSONObject(json)
                        } catch (e: Exception) {
                            schoolsLoaded = false
                            return
                        }
                        val status = jsonObject.opt("status")
                        // opt returns an Object, so this equality only matches a numeric 1, not
                        // the string "1".
                        if (status == 1) {
                            if (parseSchools(jsonObject)) {
                                // The whole response is cached and the fetch time updated only
                                // after a non-empty parse, so a failed parse triggers another
                                // fetch on the next load.
                                FileUtils2.writeString(jsonObject.toString(), cachePath)
                                PrefsStore.putLong("SCHOOL_ID_FETCH_TIME", System.currentTimeMillis())
                            }
                        }
                        schoolsLoaded = false
                    }

                    override fun onFail(errorCode: Int?, errorMessage: String?) {
                        schoolsLoaded = false
                    }
                    override fun onNetworkError() {
                        schoolsLoaded = false
                    }
                })
            }
        }
    }

    init {
        // Loading runs on TaskExecutor, so the constructor returns before the map has any entries.
        TaskExecutor.getInstance().execute {
            loadSchools()
        }
    }

    companion object {

        /**
         * JvmStatic exposes a static getter to Java callers; the synchronized lazy builds exactly
         * one instance, and that construction starts the background load.
         */
        @JvmStatic
        val instance: SchoolIdMapModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SchoolIdMapModel() }
    }
}
