/*
 * Receives a finished job's error code, result text and sent parameters.
 */
package com.dalromex.phone.logic.httpInterface;

import java.util.Map;

public interface CallHttpBack {
    void CallHttpResult(int result, String cmdId, Map<String,Object> param);
}
