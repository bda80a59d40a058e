// Stand-in for the Adlib ad error passed to GappingAdListener.onFailedToReceiveAd.
package com.mocoplex.adlib;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
