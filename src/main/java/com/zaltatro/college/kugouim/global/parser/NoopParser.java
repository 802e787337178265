/*
 * Parser that ignores its input and always returns null, which MessageParser callers read as
 * nothing parsed.
 */
package com.zaltatro.college.kugouim.global.parser;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 空消息解析器
 *
 */
public class NoopParser implements MessageParser {

    @Override
    public ArrayList<IMSimpleMessage> parse(JSONObject data) {
        return null;
    }
}
