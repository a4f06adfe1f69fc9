// Stand-in for the WeChat SDK's API interface (not served by any registry); the extras carry a response in.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    String EXTRA_RESP_TYPE = "_wx_resp_type";
    String EXTRA_RESP_ERRCODE = "_wx_resp_errcode";

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
