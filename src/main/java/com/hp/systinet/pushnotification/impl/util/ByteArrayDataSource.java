package com.hp.systinet.pushnotification.impl.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import org.apache.commons.io.IOUtils;

/**
 * Data source holding its content in memory. The given stream is read to its end at construction
 * and is not closed.
 */
public class ByteArrayDataSource implements DataSource {

    private final String name;

    private final String contentType;

    private final byte[] data;

    public ByteArrayDataSource(final String name, final String contentType, final InputStream inputStream) throws IOException {
        this.name = name;
        this.contentType = contentType;
        this.data = IOUtils.toByteArray(inputStream);
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("Data source " + name + " is read-only");
    }
}
