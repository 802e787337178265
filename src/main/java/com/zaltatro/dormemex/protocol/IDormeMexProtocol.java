package com.zaltatro.dormemex.protocol;

import java.util.Map;

/**
 * A server request of the gift animations, implemented by the host.
 */
public interface IDormeMexProtocol {

    void request(Map<String, Object> params);
}
