package com.melnotia.maimai.utils;

import java.util.Map;

/**
 * Builds the "data" value of shared links.
 */
public class UrlUtils {

    /**
     * The parameters as one JSON object, in the map's own order (a TreeMap gives sorted keys).
     * The launch screen reads it back with JsonUtils.parseJsonToMap after Base64 decoding.
     */
    public static String buildUrlParam(Map<String, ?> params) {
        return JsonUtils.toJson(params);
    }
}
