// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer to a request (errCode 0 = accepted).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
}
