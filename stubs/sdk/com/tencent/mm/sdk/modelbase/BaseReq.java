// Stand-in for the WeChat SDK's request base class (not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
