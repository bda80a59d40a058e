package com.kakao.adfit.publisher.impl;

/**
 * Priority given to the content-loading watchdog thread of AdWebView.
 */
final class ThreadPriorityHolder {

    static final ThreadLocal<Integer> currentThreadPriority = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return Thread.NORM_PRIORITY;
        }
    };
}
