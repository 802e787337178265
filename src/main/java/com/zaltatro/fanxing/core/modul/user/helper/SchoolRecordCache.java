/*
 * Keeps school data in a lazily created singleton: a replaceable school list, school lists per
 * aid, and up to five recently selected school names. The selected names are persisted to
 * PrefsStore under "selected_schools" as one semicolon-joined string, most recent first.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolRecordCache {
    private static SchoolRecordCache instance;

    public static SchoolRecordCache getInstance(){
        if(instance==null){
            instance = new SchoolRecordCache();
        }
        return instance;
    }

    private HashMap<String,List<SchoolEntity>> schoolsByAid = new HashMap<>();
    List<SchoolEntity> schools = new ArrayList<>();

    private ArrayList<String> selectedSchools = new ArrayList<>(5);
    private String[] defaultSchools = new String[]{};

    public ArrayList<String> getSelectedSchools(){
        // Preferences are read only while the in-memory list is empty; a stored "A;B;" yields [A,
        // B], with empty pieces skipped.
        if(selectedSchools.size()==0){
            String[] sets = PrefsStore.getString("selected_schools","").split(";");
            if(sets.length>0){
                for(String eachS : sets){
                    if(!TextUtils.isEmpty(eachS)){
                        selectedSchools.add(eachS);
                    }
                }
            }else{
                for(String obj:defaultSchools){
                    selectedSchools.add(obj);
                }
            }
        }
        return selectedSchools;
    }

    public void addSelectedSchool(String value){
        // Loads the saved names first, so the save below keeps them instead of storing only the
        // new one.
        getSelectedSchools();
        // A re-selected name moves to the front, so [A, B, C] plus B gives [B, A, C]; a sixth
        // distinct name pushes out the oldest.
        if(selectedSchools.contains(value)){
            selectedSchools.remove(value);
        }
        selectedSchools.add(0,value);
        if(selectedSchools.size()>5){
            selectedSchools.remove(selectedSchools.size()-1);
        }
        saveSelectedSchools();
    }

    private void saveSelectedSchools(){
        String sets = "";
        for(int i = 0;i<selectedSchools.size();i++){
            // At most five names are written, each followed by ';'.
            if(i==5){
                break;
            }
            sets+=selectedSchools.get(i)+";";
        }
        PrefsStore.putString("selected_schools",sets);
    }


    public List<SchoolEntity> getSchools(){
        return schools;
    }

    public synchronized void setSchools(List<SchoolEntity> sortSchoolData){
        this.schools = sortSchoolData;
    }
    public void putSchoolsByAid(String aid,List<SchoolEntity> data){
        schoolsByAid.put(aid, data);
    }
    public List<SchoolEntity> getSchoolsByAid(String aid){
        // Returns null when no list was stored for the aid.
        return schoolsByAid.containsKey(aid)?schoolsByAid.get(aid):null;
    }
}
