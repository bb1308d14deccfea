// Stand-in for the host platform's principal, decoded from the owner-name format of OwnerNameCodec.
package com.hp.systinet.security.role;

import com.hp.systinet.security.acl.OwnerNameCodec;
import com.hp.systinet.security.acl.PrincipalCategory;

public class Principal {
    private final String principalName;
    private final PrincipalCategory principalCategory;

    public Principal(String principalName, PrincipalCategory principalCategory) {
        this.principalName = principalName;
        this.principalCategory = principalCategory;
    }

    public static Principal getPrincipalFromEncodedId(String encodedId) {
        if (OwnerNameCodec.isGroupOwnerName(encodedId)) {
            return new Principal(OwnerNameCodec.decodeOwnerName(encodedId), PrincipalCategory.GROUP);
        }
        return new Principal(encodedId, PrincipalCategory.USER);
    }

    public String getPrincipalName() {
        return principalName;
    }

    public PrincipalCategory getPrincipalCategory() {
        return principalCategory;
    }

    @Override
    public String toString() {
        return principalName;
    }
}
