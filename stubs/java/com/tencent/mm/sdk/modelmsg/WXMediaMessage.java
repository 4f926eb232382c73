/*
 * Stand-in for the WeChat SDK's WXMediaMessage (not served by any registry): a message to share,
 * with its title, description, thumbnail and the web page it links to.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * In the SDK this is public mediaObject.
     */
    final WXWebpageObject webpage;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject webpage) {
        this.webpage = webpage;
    }
}
