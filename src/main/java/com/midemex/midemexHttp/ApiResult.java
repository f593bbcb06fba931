/*
 * Carries one request's outcome code, message and parsed reply fields, filled in by SgameApi.
 */
package com.midemex.midemexHttp;

import java.util.Map;

public class ApiResult
{
    public int result;
    public String message;
    public Map<String, String> values;
}
