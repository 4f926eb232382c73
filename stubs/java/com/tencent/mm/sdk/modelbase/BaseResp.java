/*
 * Stand-in for the WeChat SDK's BaseResp (not served by any registry): a parameter type of
 * IWXAPIEventHandler only.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
