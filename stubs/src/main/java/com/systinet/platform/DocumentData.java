// Stand-in for the host platform's document content, read from a stream at once.
package com.systinet.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocumentData {
    private final byte[] bytes;

    public DocumentData(InputStream inputStream, boolean binary) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int len;
        while ((len = inputStream.read(chunk)) > 0) {
            buffer.write(chunk, 0, len);
        }
        this.bytes = buffer.toByteArray();
    }

    byte[] getBytes() {
        return bytes;
    }
}
