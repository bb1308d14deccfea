// Stand-in for the host platform's checked tool failure.
package com.systinet.platform.tool;

public class ToolException extends Exception {
    private static final long serialVersionUID = 1L;

    public ToolException(String message) {
        super(message);
    }
}
