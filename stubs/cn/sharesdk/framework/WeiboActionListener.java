/* Stand-in for the social sign-in SDK (see AbstractWeibo): how an authorization ends. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface WeiboActionListener {
    void onComplete(AbstractWeibo weibo, int action, HashMap res);

    void onError(AbstractWeibo weibo, int action, Throwable error);

    void onCancel(AbstractWeibo weibo, int action);
}
