// Stand-in for Kakao AdFit's QueryBuilder: "k=v&k=v" form body; values are used as given (already encoded).
package com.kakao.adfit.common.util;

import java.util.Map;

public class QueryBuilder {

    public static String build(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(String.valueOf(e.getValue()));
        }
        return sb.toString();
    }
}
