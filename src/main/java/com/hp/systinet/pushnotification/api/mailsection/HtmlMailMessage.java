/*
 * Mutable mail message that sections build up step by step: they append body text, set a subject
 * and add attachments keyed by data source name. Body and subject reject null and start empty, so
 * both are always non-null strings.
 */
package com.hp.systinet.pushnotification.api.mailsection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataSource;

import org.apache.commons.lang.Validate;

public final class HtmlMailMessage {

    private String subject = "";

    private final StringBuilder content = new StringBuilder();

    /**
     * Keyed by DataSource name; adding a second source with the same name replaces the first one.
     */
    private final Map<String, DataSource> attachments = new HashMap<String, DataSource>();

    public void appendBody(final String data) {
        Validate.notNull(data);
        content.append(data);
    }

    public String getBody() {
        return content.toString();
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(final String subject) {
        Validate.notNull(subject);
        this.subject = subject;
    }

    public void addAttachment(DataSource dataSource) {
        Validate.notNull(dataSource);
        attachments.put(dataSource.getName(), dataSource);
    }

    /**
     * Returns a new list in hash map order, so callers cannot change the stored attachments
     * through it.
     */
    public List<DataSource> getAttachments() {
        return new ArrayList<DataSource>(attachments.values());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HtmlMailMessage that = (HtmlMailMessage) o;

        if (!getBody().equals(that.getBody())) {
            return false;
        }
        if (!subject.equals(that.subject)) {
            return false;
        }
        if (attachments.size() != that.attachments.size()) {
            return false;
        }
        // Attachments are compared by name only, not by content, so two messages whose attachments
        // share names but differ in data are still equal.
        for (String dataSourceName : attachments.keySet()) {
            if (!that.attachments.containsKey(dataSourceName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines body, subject and attachment names, the same parts that equals compares.
        int result = content.toString().hashCode();
        if (subject != null) {
            result = 47 * result + subject.hashCode();
        }
        for (String dataSourceName : attachments.keySet()) {
            result = 31 * result + dataSourceName.hashCode();
        }
        return result;
    }
}
