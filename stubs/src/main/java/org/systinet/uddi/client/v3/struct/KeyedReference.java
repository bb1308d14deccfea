// Stand-in for the host platform's taxonomy value: a key value and its display name.
package org.systinet.uddi.client.v3.struct;

public class KeyedReference {
    private final String keyValue;
    private final String keyName;

    public KeyedReference(String keyValue, String keyName) {
        this.keyValue = keyValue;
        this.keyName = keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public String getKeyName() {
        return keyName;
    }
}
