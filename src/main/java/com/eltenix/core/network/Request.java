/*
 * Builds the URL from the parameters in the order they were added, each value URL-encoded, and
 * appends sig when signing is on. The signature covers the raw values joined in that order, then
 * the secret key, with no names or separators. Setting post data turns the request into a POST,
 * and the data is sent gzipped.
 */
package com.eltenix.core.network;

import com.eltenix.cheat.receipt.ReceiptData;
import com.eltenix.core.logic.SDKClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * A request to the analytics server: GET with URL parameters, or POST once post data is set. A
 * signed request carries "sig", the MD5 of its parameters' values and the secret key.
 */
public final class Request {
    private final String url;
    /**
     * Linked so that the signed string follows insertion order; adding a name again replaces its
     * value but keeps its first position.
     */
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
    private boolean needSigned;
    private String postData;

    public Request(String url) {
        this.url = url;
    }

    public void addParameter(String name, String value) {
        // Null becomes the empty string, so it is signed and sent as an empty value.
        parameters.put(name, value == null ? "" : value);
    }

    public void setNeedSigned(boolean needSigned) {
        this.needSigned = needSigned;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }

    public HttpMethod getHttpMethod() {
        return postData == null ? HttpMethod.GET : HttpMethod.POST;
    }

    public String getFullUrl() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(parameter.getKey()).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            signed.append(parameter.getValue());
        }
        if (needSigned) {
            String secret = SDKClient.getInstance().getSecretKey();
            // Example: f=metrics and id=abc with secret s sign "metricsabcs"; a missing secret
            // adds nothing.
            query.append(query.length() == 0 ? "?" : "&").append("sig=")
                    .append(ReceiptData.md5Hex(signed + (secret == null ? "" : secret)));
        }
        return url + query;
    }

    /** The post data's UTF-8 bytes, gzipped. */
    public byte[] getZippedPostData() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before the bytes are read, so the gzip trailer is written.
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(postData.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
