// Stand-in for the host platform's owner-name encoding. One plain format, shared with Principal:
// a user owner is its login, a group owner is "group:" followed by the group name.
package com.hp.systinet.security.acl;

public final class OwnerNameCodec {
    public static final String GROUP_PREFIX = "group:";

    private OwnerNameCodec() {
    }

    public static boolean isGroupOwnerName(String ownerName) {
        return ownerName.startsWith(GROUP_PREFIX);
    }

    public static String decodeOwnerName(String ownerName) {
        return isGroupOwnerName(ownerName) ? ownerName.substring(GROUP_PREFIX.length()) : ownerName;
    }
}
