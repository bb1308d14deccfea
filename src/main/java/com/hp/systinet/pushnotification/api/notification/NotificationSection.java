/*
 * Holds two lists of one kind of entry, default and applicable, and both start empty.
 */
package com.hp.systinet.pushnotification.api.notification;

import java.util.ArrayList;
import java.util.List;

public final class NotificationSection<T> {

    private List<T> defaultSections = new ArrayList<T>();

    private List<T> applicableSections = new ArrayList<T>();

    /**
     * Getters return the stored list itself and setters keep the given list without copying, so
     * changes through either reference are shared; setting null replaces the empty list.
     */
    public List<T> getDefaultSections() {
        return this.defaultSections;
    }

    public void setDefaultSections(List<T> defaultSections) {
        this.defaultSections = defaultSections;
    }

    public List<T> getApplicableSections() {
        return this.applicableSections;
    }

    public void setApplicableSections(List<T> applicableSections) {
        this.applicableSections = applicableSections;
    }

}
