/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (not served by any registry; WeChat can't be
 * had here): nothing calls it, since the stand-in sends nothing to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
