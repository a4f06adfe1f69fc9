// Stand-in for the WeChat SDK's API factory (not served by any registry): WeChat is absent unless a test installs it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static volatile boolean wxAppInstalled = false;

    // Test hook: true means WeChat is installed and supports the pay API.
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    /**
     * Ignores context and app id; every API shares one static installed flag.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubApi();
    }

    private static class StubApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return wxAppInstalled;
        }

        // Hands the request over only when installed; no answer comes back by itself.
        @Override
        public boolean sendReq(BaseReq req) {
            return wxAppInstalled;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            // Unlike the SDK, this builds a bare response from two extras, and errStr stays null.
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
