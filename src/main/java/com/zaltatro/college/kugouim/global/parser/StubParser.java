/*
 * Implements MessageParser by returning null for any input, the interface's signal that nothing
 * was parsed.
 */
package com.zaltatro.college.kugouim.global.parser;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.ArrayList;

import org.json.JSONObject;

public class StubParser implements MessageParser {

    @Override
    public ArrayList<IMSimpleMessage> parse(JSONObject data) {
        return null;
    }
}
