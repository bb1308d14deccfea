// Stand-in for the host platform's stored document.
package com.systinet.platform;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DocumentResource {
    private Meta meta;
    private DocumentData data;

    DocumentResource(Meta meta, DocumentData data) {
        this.meta = meta;
        this.data = data;
    }

    public InputStream getData() {
        return new ByteArrayInputStream(data.getBytes());
    }

    public void update(Meta meta, DocumentData data) {
        this.meta = meta;
        this.data = data;
    }
}
