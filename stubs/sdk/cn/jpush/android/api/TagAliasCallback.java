/*
 * Stand-in for the JPush client SDK (not served by any registry): the callback that answers an
 * alias or tag request.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
