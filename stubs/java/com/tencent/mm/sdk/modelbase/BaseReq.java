// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a request sent with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
