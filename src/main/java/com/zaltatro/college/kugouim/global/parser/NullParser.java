/*
 * Accepts any JSON object and returns null every time, so callers get the interface's not-parsed
 * result.
 */
package com.zaltatro.college.kugouim.global.parser;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 空解析器
 *
 */
public class NullParser implements MessageParser {

    @Override
    public ArrayList<IMSimpleMessage> parse(JSONObject data) {
        return null;
    }
}
