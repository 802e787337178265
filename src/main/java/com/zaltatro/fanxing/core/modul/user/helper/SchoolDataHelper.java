/*
 * Merges the bundled per-province school lists with the schools the server reports for each city,
 * and saves the merged map to external storage when new schools turn up. fetchAllSchools reads
 * provinces, cities and known schools from three asset JSON files, which are parsed once and kept
 * in fields, then sends one RegionSchoolProtocol request per city. Each response appends unseen
 * names to that province's list and to newSchools. A background thread polls the volatile counters
 * until every request has answered and, only if none failed, numbers, sorts and writes the result.
 * The fetching flag blocks another fetch until that thread ends.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.RegionSchoolProtocol;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.fanxing.core.modul.user.entity.StringTriple;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.originalmusic.sort.PinyinHelper;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.EnvCheck;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDataHelper {

    /**
     * Maps each province key to its schools, in province-file order. Each list is the same object
     * the request callbacks append to, so new schools show up here and in the saved JSON.
     */
    public LinkedHashMap<String,List<SchoolEntity>> schoolsByProvince = new LinkedHashMap<>();
    /**
     * Holds schools the server returned that were not in the asset list, across all provinces, in
     * the order their responses were parsed. Only these get new ids.
     */
    private ArrayList<SchoolEntity> newSchools = new ArrayList<>();
    private volatile boolean fetching = false;
    /**
     * taskCount counts the requests sent. Each answered request bumps successCount or failCount
     * once, and the polling thread waits for their sum to equal taskCount.
     */
    private volatile int taskCount = 0;
    private volatile int failCount = 0;
    private volatile int successCount = 0;

    public void fetchAllSchools(){
        EnvCheck.check();
        // A fetch already in progress is left alone; fetching is cleared only by the polling
        // thread once every request has answered.
        if(fetching){
            if(DebugLog.debug){
                DebugLog.infoTag("SchoolDataHelper","School data fetching!!!!");
            }
            return;
        }
        // Counters and previous results are reset before any request is sent, so the new totals
        // and lists describe this fetch alone.
        taskCount=0;
        failCount=0;
        successCount=0;
        fetching = true;
        schoolsByProvince.clear();
        newSchools.clear();

        List<StringTriple> provinceEntities = loadProvinces();
        for(final StringTriple entity : provinceEntities){
            // Cities are looked up by the province key, while the request below uses the province
            // name. A province missing from cities.json gets an empty list and sends no requests.
            List<String> cities = loadCities(entity.second,entity.first);
            if(cities==null){
                cities = new ArrayList<>();
            }
            List<SchoolEntity> localSchools = loadSchools(entity.second);
            schoolsByProvince.put(entity.second,localSchools);
            // Holds the asset school names for this province, used for the duplicate check; it is
            // not extended when new schools are added below.
            final List<String> schoolsKeys = new ArrayList<>();
            for(SchoolEntity school : localSchools){
                schoolsKeys.add(school.school);
            }

            for(final String city : cities){
                // Incremented before the request is issued, so taskCount already includes this
                // request when its callback reports.
                taskCount++;
                RegionSchoolProtocol schoolProtocol = new RegionSchoolProtocol(FxApplication.appContext);
                schoolProtocol.requestSchools(entity.first, city, new HttpProtocol.RawStringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // Counted in finally, once parsing is done, so a response whose body fails to parse
                            // still counts as a success and the totals can still meet taskCount.
                            JSONArray jsonArray = new JSONObject(s).getJSONObject("data").getJSONArray("schools");
                            if(jsonArray!=null && jsonArray.length()!=0){
                                int length = jsonArray.length();
                                for(int i=0;i<length;i++){
                                    SchoolEntity schoolEntity = new SchoolEntity();
                                    schoolEntity.city = city;
                                    // Newline characters are stripped, so a name such as "A\n"
                                    // compares equal to the asset entry "A".
                                    schoolEntity.school=jsonArray.getString(i).replaceAll("\n","");

                                    // Names already in the asset list are skipped; any other name
                                    // gets a pinyin key and goes into both newSchools and the
                                    // province list.
                                    if(schoolsKeys.contains(schoolEntity.school)){
                                        continue;
                                    }
                                    if(DebugLog.debug){
                                        DebugLog.infoTag("SchoolDataHelper","新增加学校:"+schoolEntity.school);
                                    }
                                    schoolEntity.pyKey = toPinyinKey(schoolEntity.school);
                                    newSchools.add(schoolEntity);
                                    localSchools.add(schoolEntity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            successCount++;
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // Network errors and server failures both count as failures, and a single
                        // failure stops the merged data from being saved for this fetch.
                        failCount++;
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        failCount++;
                    }
                });
            }
        }
        Thread checkThread = new Thread(){
            @Override
            public void run() {
                super.run();
                // Polls every 200 ms. With no cities at all, taskCount is 0 and the loop is
                // skipped; since newSchools is then empty, nothing is written.
                while(successCount+failCount!=taskCount){
                    if(DebugLog.debug){
                        DebugLog.infoTag("SchoolDataHelper","taskCount:"+taskCount+
                                " successCount:"+successCount +" failCount:"+failCount);
                    }
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The file is written only when every request succeeded and at least one new
                // school was found; otherwise the merged lists stay in memory only.
                if(successCount==taskCount){
                    if(DebugLog.debug){
                        DebugLog.infoTag("SchoolDataHelper","fetchAll success. " +
                                "taskCount:"+taskCount +" successCount:"+successCount);
                    }
                    if(newSchools.size()>0){
                        if(DebugLog.debug){
                            DebugLog.infoTag("SchoolDataHelper","Add new school count:"+newSchools.size());
                        }
                        // new schools are numbered from 2631 on
                        int newId = 2630;
                        // Pre-increment gives the first school in newSchools 2631, the second 2632
                        // and so on, following the order in which responses were parsed.
                        for(SchoolEntity school : newSchools){
                            school.id = ++newId;
                        }
                        Iterator<Map.Entry<String, List<SchoolEntity>>> iterator = schoolsByProvince.entrySet().iterator();
                        while (iterator.hasNext()){
                            Map.Entry<String, List<SchoolEntity>> entry = iterator.next();
                            List<SchoolEntity> list = entry.getValue();
                            // Sorts each province list by ascending id, so entries with ids 7,
                            // 2631, 3 end up as 3, 7, 2631; Collections.sort is stable, so equal
                            // ids keep their order.
                            Collections.sort(list, new Comparator() {
                                @Override
                                public int compare(Object o, Object t1) {
                                    return compareById((SchoolEntity)o,(SchoolEntity)t1);
                                }
                                public int compareById(SchoolEntity e1,SchoolEntity e2){
                                    return e1.id==e2.id?0:e1.id>e2.id?1:-1;
                                }
                            });
                        }
                        Gson gson = new Gson();
                        // Gson turns the LinkedHashMap into one JSON object keyed by province key,
                        // in insertion order, with an array of schools for each key, the same
                        // layout loadSchools reads.
                        String dataString = gson.toJson(schoolsByProvince).toString();
                        FileUtils2.writeToFile(dataString,StoragePaths.externalStorageDir + "/schools.json");
                    }
                }else{
                    if(DebugLog.debug){
                        DebugLog.infoTag("SchoolDataHelper","fetchAll fail. fail count:"+failCount);
                    }
                }
                // Cleared whether the fetch succeeded or failed, letting the next fetchAllSchools
                // call start.
                fetching=false;
            }
        };
        checkThread.start();
    }

    /**
     * Returns a new list for the province key from assets/schools.json, filling in a pinyin key
     * where an entry has none. It returns an empty list when the asset could not be parsed or the
     * key is empty or absent (getJSONArray throws and is caught), so callers never get null.
     */
    private List<SchoolEntity> loadSchools(String key){
        // schoolJson stays null when a load fails, so each later call retries reading the asset.
        if(schoolJson ==null){
            loadSchoolJson();
        }
        if (schoolJson !=null&&!TextUtils.isEmpty(key)) {
            List<SchoolEntity> list = new ArrayList<>();
            try {
                JSONArray s = schoolJson.getJSONArray(key);
                if (s!=null&&s.length()>0){
                    int len = s.length();
                    for(int i = 0;i < len;i++){
                        JSONObject j = s.getJSONObject(i);
                        SchoolEntity entity = new SchoolEntity();
                        entity.school = j.optString("school");
                        entity.city = j.optString("city");
                        entity.id = j.optInt("id");
                        entity.pyKey =  j.optString("pyKey");
                        if(TextUtils.isEmpty(entity.pyKey)){
                            entity.pyKey = toPinyinKey(entity.school);
                        }
                        list.add(entity);
                    }
                }

                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    private JSONObject schoolJson;
    /**
     * Reads the whole schools.json asset as UTF-8 and parses it into schoolJson; any error is
     * swallowed and leaves schoolJson null.
     */
    private void loadSchoolJson() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = FxApplication.appContext.getAssets().open("schools.json");
            byte[] buffer = new byte[is.available()];
            while (true) {
                // Each read fills at most buffer.length bytes; only the offset bytes actually read
                // are copied and decoded, so a short read adds no stale bytes.
                int offset = is.read(buffer);
                if (offset == -1) {
                    break;
                }
                byte[] b  = new byte[offset];
                for(int i = 0;i<offset;i++){
                    b[i]=buffer[i];
                }
                sb.append(new String(b, "utf-8"));
            }
            is.close();
            schoolJson =new JSONObject(sb.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Each triple holds the province name in first, its key in second and the amapProvince value
     * in third. Returns null when province.json could not be loaded or has no "provinces" array,
     * and an empty list when that array is empty.
     */
    public List<StringTriple> loadProvinces(){
        if(provinceJson==null){
            loadProvinceJson();
        }
        if(provinceJson!=null){
            List<StringTriple>  list = new ArrayList<>();
            try {
                JSONArray provinces = provinceJson.getJSONArray("provinces");
                if(provinces!=null && provinces.length()>0){
                    for(int i = 0 ; i<provinces.length();i++){
                        JSONObject each = provinces.getJSONObject(i);
                        StringTriple entity = new StringTriple();
                        entity.first =each.optString("province");
                        entity.second=each.optString("key");
                        entity.third=each.optString("amapProvince");
                        list.add(entity);
                    }
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private JSONObject provinceJson;
    /**
     * Same read-and-parse as loadSchoolJson, for province.json; a failure leaves provinceJson
     * null.
     */
    private void loadProvinceJson(){
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = FxApplication.appContext.getAssets().open("province.json");
            byte[] buffer = new byte[is.available()];
            while (true) {
                int offset = is.read(buffer);
                if (offset == -1) {
                    break;
                }
                byte[] b  = new byte[offset];
                for(int i = 0;i<offset;i++){
                    b[i]=buffer[i];
                }
                sb.append(new String(b, "utf-8"));
            }
            is.close();
            provinceJson =new JSONObject(sb.toString());
        } catch (Exception e) {
        }
    }
    /**
     * Returns the city names listed under the province key in cities.json, or null when that asset
     * failed to load or the key is empty or not present.
     */
    private List<String> loadCities(String key,String province){
        if(cityJson ==null){
            loadCityJson();
        }
        if (cityJson !=null&&!TextUtils.isEmpty(key)) {
            List<String> list = new ArrayList<>();
            try {
                JSONArray cities = cityJson.getJSONArray(key);
                if (cities!=null&&cities.length()>0){
                    int len = cities.length();
                    for(int i = 0;i < len;i++){
                        list.add(cities.getString(i));
                    }
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The code (telephone area code, "020" for 广州市) that cities.json's "codes" gives the named
     * city; "" for a city it doesn't name.
     */
    public String loadCityCode(String city){
        // Shares the lazily parsed cityJson with loadCities.
        if(cityJson ==null){
            loadCityJson();
        }
        return cityJson.optJSONObject("codes").optString(city);
    }

    private JSONObject cityJson;
    /**
     * Same pattern for cities.json; this one object backs both the per-province city lists and the
     * "codes" map.
     */
    private void loadCityJson(){
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = FxApplication.appContext.getAssets().open("cities.json");
            byte[] buffer = new byte[is.available()];
            while (true) {
                int offset = is.read(buffer);
                if (offset == -1) {
                    break;
                }
                byte[] b  = new byte[offset];
                for(int i = 0;i<offset;i++){
                    b[i]=buffer[i];
                }
                sb.append(new String(b, "utf-8"));
            }
            is.close();
            cityJson =new JSONObject(sb.toString());
        } catch (Exception e) {
        }
    }


    //新生成拼音Key
    private String toPinyinKey(String school){
        // Keys are lowercase pinyin from PinyinHelper.
        String pyKey = PinyinHelper.toPinyin(school).toLowerCase();
        // A name starting with 重 or 长 whose key starts with z has its first z turned into c, so a
        // key of "zhongqing" becomes "chongqing"; other names keep PinyinHelper's reading.
        if(school.startsWith("重") && pyKey.startsWith("z")){
            pyKey = pyKey.replaceFirst("z","c");
        }else if(school.startsWith("长") && pyKey.startsWith("z")){
            pyKey = pyKey.replaceFirst("z","c");
        }

        return pyKey.toLowerCase();
    }


}
