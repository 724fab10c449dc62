/*
 * Builds success or error replies as fastjson JSONObjects with code, message and data keys, where
 * code is true for success and false for error. The shorter overloads fill in a default message
 * and a null data.
 */
package com.wh.live.utils;

import com.alibaba.fastjson.JSONObject;

public class Result {
    public final Boolean code;
    public final String message;
    public final Object data;

    public Result(Boolean code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static JSONObject of(Boolean code, String message, Object data) {
        Result result = new Result(code, message, data);
        // Serialising the holder and parsing it back turns data into plain JSON values, so nested
        // objects become JSONObject or JSONArray. Because fastjson omits null fields by default, a
        // null message or data leaves that key out.
        return JSONObject.parseObject(JSONObject.toJSONString(result));
    }

    public static JSONObject success(String message, Object data) {
        return of(true, message, data);
    }

    public static JSONObject success(Object data) {
        return success("成功", data);
    }

    public static JSONObject success() {
        return success(null);
    }

    public static JSONObject error(String message, Object data) {
        return of(false, message, data);
    }

    public static JSONObject error(String message) {
        return error(message, null);
    }

    public static JSONObject error() {
        return error("失败");
    }
}
