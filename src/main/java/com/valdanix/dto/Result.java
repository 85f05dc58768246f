/*
 * Reports success or failure with an optional message; newSuccess sets only the flag, and newFaild
 * sets only the message, leaving success at false.
 */
package com.valdanix.dto;

/**
 *  接口返回结果
 */
public class Result<T> {

    private boolean success;

    private String message;

    public static <T> Result<T> newSuccess() {
        Result<T> result = new Result<T>();
        result.success = true;
        return result;
    }

    public static <T> Result<T> newFaild(String message) {
        Result<T> result = new Result<T>();
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
