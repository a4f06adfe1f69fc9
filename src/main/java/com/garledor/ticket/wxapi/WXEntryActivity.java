/*
 * Inherits the WeChat callback screen unchanged; it adds no behaviour.
 */
package com.garledor.ticket.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
