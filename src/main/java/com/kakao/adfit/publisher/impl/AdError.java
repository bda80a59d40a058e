/*
 * Reasons an ad load fails. Each constant holds a short description, and toString returns it
 * instead of the constant name, so AD_DOWNLOAD_ERROR_NOAD prints as "No ad".
 */
package com.kakao.adfit.publisher.impl;

/**
 * [SDK error codes]
 */
public enum AdError {
    AD_DOWNLOAD_ERROR_NOAD("No ad"),
    AD_DOWNLOAD_ERROR_INVALIDAD("Invalid ad"),
    AD_DOWNLOAD_ERROR_SDKEXCEPTION("SDK exception"),
    AD_DOWNLOAD_ERROR_FAILTODRAW("Failed to draw ad"),
    AD_DOWNLOAD_ERROR_HTTPFAILED("HTTP request failed"),
    AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID("Unknown client id");

    private final String description;

    AdError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
