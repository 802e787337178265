/*
 * Serializes any object to a JSON string through one shared Gson.
 */
package com.zaltatro.fanxing.core.common.utils;

import com.google.gson.Gson;

public class JsonUtils{
    
    public static Gson gson = new Gson();
    
    public static String toJson(Object obj){
        return gson.toJson(obj);
    }
    
}
