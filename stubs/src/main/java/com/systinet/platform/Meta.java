// Stand-in for the host platform's document metadata.
package com.systinet.platform;

public class Meta {
    private String contentType;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
