/*
 * Base for mail sections that joins the Spring-aware resolver base to the MailSection contract.
 */
package com.hp.systinet.pushnotification.api.mailsection;

import com.hp.systinet.pushnotification.api.resolver.AbstractSpringAwareResolver;

public abstract class AbstractMailSection<T> extends AbstractSpringAwareResolver implements MailSection<T> {

}
