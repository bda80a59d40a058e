// Stand-in for Kakao AdFit's FormEncoder: the same "k=v&..." text as QueryBuilder (used for a debug log).
package com.kakao.adfit.common.util;

import java.util.Map;

public class FormEncoder {

    public static String encode(Map<String, Object> params) {
        return QueryBuilder.build(params);
    }
}
