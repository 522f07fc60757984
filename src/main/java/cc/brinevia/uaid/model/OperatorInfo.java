/*
 * Groups one precheck result: the auth string plus an HttpInfo for each operator whose field names
 * match OperatorType's keys. Readers must null-check each operator.
 */
package cc.brinevia.uaid.model;

/**
 * 预检结果：auth 与各运营商（cm/cu/ct）的请求配置，未下发的运营商为 null
 */
public class OperatorInfo {
    /**
     * Saved in UidStore by the precheck; later prechecks get the same auth back.
     */
    private String auth;
    private HttpInfo cm;
    private HttpInfo cu;
    private HttpInfo ct;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public HttpInfo getCm() {
        return cm;
    }

    public void setCm(HttpInfo cm) {
        this.cm = cm;
    }

    public HttpInfo getCu() {
        return cu;
    }

    public void setCu(HttpInfo cu) {
        this.cu = cu;
    }

    public HttpInfo getCt() {
        return ct;
    }

    public void setCt(HttpInfo ct) {
        this.ct = ct;
    }
}
