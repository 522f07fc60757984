/*
 * Holds one operator's follow-up request as the precheck describes it: URL, method (lowercase such
 * as post in the tests), a ready-encoded body, content type and headers. The setters do no checks
 * and keep the header map passed in, not a copy.
 */
package cc.brinevia.uaid.model;

import java.util.Map;

/**
 * 单个运营商的请求配置
 */
public class HttpInfo {
    private String url;
    private String method;
    /**
     * Already encoded for contentType, for example key=app-key&auth=…&carrier=0 as a form string.
     */
    private String body;
    private String contentType;
    private Map<String, String> header;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
}
