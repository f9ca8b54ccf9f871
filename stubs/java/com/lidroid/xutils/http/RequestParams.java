/* Stand-in for xUtils 2 (com.lidroid.xutils): the body of a request (an Apache HttpEntity) and its content type. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {
    private final String charset;
    private HttpEntity bodyEntity;
    private String contentType;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType != null ? contentType + "; charset=" + charset : null;
    }
}
