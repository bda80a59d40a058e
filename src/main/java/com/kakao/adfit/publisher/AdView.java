package com.kakao.adfit.publisher;

import com.kakao.adfit.publisher.impl.AdError;

/**
 * Holder of the ad listener interfaces used by AdInterstitial.
 */
public final class AdView {

	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	public interface OnAdClosedListener {
		void OnAdClosed();
	}
}
