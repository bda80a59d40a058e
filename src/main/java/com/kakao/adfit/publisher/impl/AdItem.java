package com.kakao.adfit.publisher.impl;

/**
 * [SDK ad item] One ad of the server answer: its html, click tracking url and viewable impression url.
 */
public class AdItem {

    private String html;
    private String trackingUrl;
    private String viewableImpressionUrl;

    public AdItem() {
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setViewableImpressionUrl(String viewableImpressionUrl) {
        this.viewableImpressionUrl = viewableImpressionUrl;
    }

    public String getContent() {
        return html;
    }

    public String getContentTraceUrl() {
        return trackingUrl;
    }

    @Override
    public String toString() {
        return "AdItem{html=" + html + ", turl=" + trackingUrl + ", vimpUrl=" + viewableImpressionUrl + "}";
    }
}
