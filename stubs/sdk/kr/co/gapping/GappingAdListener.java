// Stand-in for the Gapping ad listener used by the Adlib icon ad.
package kr.co.gapping;

import com.mocoplex.adlib.AdError;

public interface GappingAdListener {
    void onReceiveAd();

    void onFailedToReceiveAd(AdError error);

    void onReceivedInteraction(String interaction);

    void onReceiveEvent(GappingConstans.AdEvent event);

    void onChangeStatus(GappingConstans.AdStatus status);
}
