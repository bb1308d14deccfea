// Stand-in for the host platform's old-style mail message: subject and body.
package com.hp.systinet.notification.email;

public class MailMessage {
    private String subject;

    private String body;

    public MailMessage(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
