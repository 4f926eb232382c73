/*
 * Stand-in for the WeChat SDK's IWXAPI (not served by any registry; WeChat can't be had here).
 * See WXAPIFactory for how the stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
