package com.hp.systinet.pushnotification.api.resolver;

/**
 * What a resolver knows about a recipient it found. Two infos of the same class with the same id
 * are equal.
 */
public abstract class ResolverInfo {

    public abstract String getId();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        String id = getId();
        return id != null ? id.equals(((ResolverInfo) o).getId()) : ((ResolverInfo) o).getId() == null;
    }

    @Override
    public int hashCode() {
        String id = getId();
        return 31 * getClass().hashCode() + (id != null ? id.hashCode() : 0);
    }
}
