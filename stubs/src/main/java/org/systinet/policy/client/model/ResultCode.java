// Stand-in for the host platform's validation result codes, in their index order.
package org.systinet.policy.client.model;

public enum ResultCode {
    PASSED, FAILED, WARNING, ERROR, NOT_APPLICABLE
}
