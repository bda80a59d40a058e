// Stand-in for Kakao AdFit's ReflectionUtil: method lookup and call, null on any failure.
package com.kakao.adfit.common.util;

import java.lang.reflect.Method;

public class ReflectionUtil {

    public static Method getMethod(Class<?> clazz, String name, Class<?>... types) {
        try {
            return clazz.getMethod(name, types);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(Object target, Method method, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
