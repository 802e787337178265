package com.zaltatro.college.kugouim.global.parser;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息解析
 *
 */
public interface MessageParser {

    /**
     * 解析消息
     *
     * @param data 待解析的消息
     * @return 解析结果，未成功解析则返回null
     */
    ArrayList<IMSimpleMessage> parse(JSONObject data);
}
