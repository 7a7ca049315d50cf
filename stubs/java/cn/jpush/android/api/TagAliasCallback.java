// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback: the result of setAliasAndTags (code 0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
