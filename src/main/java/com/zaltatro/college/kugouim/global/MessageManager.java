package com.zaltatro.college.kugouim.global;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.global.listener.MessageDispatcher;
import com.zaltatro.college.kugouim.global.parser.MessageParser;
import com.zaltatro.college.kugouim.global.parser.NoopParser;
import com.zaltatro.college.kugouim.global.parser.OfflineMessageParser;
import com.zaltatro.college.kugouim.global.parser.PushMessageParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns what the socket and the offline pull deliver into messages (a parser for each frame
 * type: 2 pushes, others carry no messages) and hands new messages to the listeners (caches,
 * unread counts).
 */
public class MessageManager extends MessageDispatcher {

    private static volatile MessageManager instance;

    private final MessageParser offlineParser = new OfflineMessageParser();
    private final MessageParser pushParser = new PushMessageParser();
    private final MessageParser noopParser = new NoopParser();

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    private MessageManager() {
    }

    /**
     * Messages of an offline pull answer, or null.
     */
    public ArrayList<IMSimpleMessage> parseMessages(JSONObject content) {
        return offlineParser.parse(content);
    }

    /**
     * Messages of a socket frame of the given type ("_t"), or null.
     */
    public ArrayList<IMSimpleMessage> parseMessages(int frameType, JSONObject frame) {
        MessageParser parser = frameType == 2 ? pushParser : noopParser;
        return parser.parse(frame);
    }

    /**
     * Hands newly received messages to every listener.
     */
    public void onReceive(List<IMSimpleMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        beginDispatch();
        dispatch(messages);
    }

    /**
     * Drops the listeners (on detach); the next attach registers them again.
     */
    public void reset() {
        clearListeners();
        endDispatch();
    }
}
