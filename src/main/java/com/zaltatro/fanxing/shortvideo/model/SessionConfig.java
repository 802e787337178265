/*
 * Pairs a RecordSession with an int setup value; both are set in the constructor and only read
 * back through getters.
 */
package com.zaltatro.fanxing.shortvideo.model;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

public class SessionConfig {

    private RecordSession session;
    private int setup;

    public SessionConfig(RecordSession session, int setup) {
        this.session = session;
        this.setup = setup;
    }

    public RecordSession getSession() {
        return session;
    }

    public int getSetup() {
        return setup;
    }

}
