/*
 * Checked exception that carries an AdError code for failed ad loads; the message-only constructor
 * sets the code to AD_DOWNLOAD_ERROR_SDKEXCEPTION.
 */
package com.kakao.adfit.publisher.impl;

/**
 * [SDK exception]
 */
public final class AdException extends Exception {

    private static final long VERSION_ID = 8643116348930268889L;

    private final AdError sdkError;

    // 객체생성
    public AdException(final AdError errcode) {
        this.sdkError = errcode;
    }

    public AdException(final AdError errcode, final String msg) {
        super(msg);
        this.sdkError = errcode;
    }

    public AdException(final String msg) {
        super(msg);
        this.sdkError = AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION;
    }

    public AdError getSdkError() {
        return sdkError;
    }

    @Override
    public void printStackTrace() {
        // Stack traces print only in AdCommon debug mode.
        if (AdCommon.isDebug()) {
            super.printStackTrace();
        }
    }

    /**
     * Uses the message if there is one, else the error code's text, else an empty string, with no
     * class-name prefix.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (this.getMessage() != null) {
            sb.append(this.getMessage());
        } else if (sdkError != null) {
            sb.append(sdkError.toString());
        }
        return sb.toString();
    }
}
