package kd.bos.context;

import java.util.UUID;

/**
 * 替身：业务平台的请求上下文。只有一个登录用户，其ID取自设置 tsm.user.id（默认 1），会话ID在启动时生成。
 */
public class RequestContext {
    /**
     * Shared across threads, unlike the per-thread platform context.
     */
    private static final RequestContext CONTEXT = new RequestContext();

    private final String globalSessionId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("tsm.user.id", "1"));
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
