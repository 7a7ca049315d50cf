// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth: the sign-in request and
// its response, which carries the code the app trades for an access token.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
