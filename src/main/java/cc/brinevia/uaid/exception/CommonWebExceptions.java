package cc.brinevia.uaid.exception;

/**
 * Shared single instances: each stack trace is captured once at class initialization, and setMsg
 * changes them everywhere.
 */
public class CommonWebExceptions {
    public static final WebException generalFailure = new WebException(-1, "失败");
    public static final WebException dataRequestFailure = new WebException(1, "数据请求失败");
    public static final WebException initRequestFailure = new WebException(2, "初始化请求失败");
    public static final WebException networkException = new WebException(3, "蜂窝网络处理异常");
}
