package cc.brinevia.uaid.exception;

/**
 * Shared templates: setMsg on one returns a new exception with the same code, thrown with its own
 * stack trace, and leaves the template unchanged.
 */
public class CommonWebExceptions {
    public static final WebException generalFailure = new WebException(-1, "失败");
    public static final WebException dataRequestFailure = new WebException(1, "数据请求失败");
    public static final WebException initRequestFailure = new WebException(2, "初始化请求失败");
    public static final WebException networkException = new WebException(3, "蜂窝网络处理异常");
}
