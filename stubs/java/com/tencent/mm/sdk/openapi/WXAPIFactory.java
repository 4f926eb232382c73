/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry; WeChat can't be had
 * here). The IWXAPI it makes behaves as on a device without WeChat: registration fails, WeChat is
 * neither installed nor supporting the API, and nothing is sent (sendReq returns false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
