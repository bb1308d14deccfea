/*
 * Gives template loaders a Spring Ordered position, which defaults to 500 and can be changed only
 * through the final accessors.
 */
package com.hp.systinet.pushnotification.api.template;

import org.springframework.core.Ordered;

public abstract class AbstractTemplateLoader implements TemplateLoader, Ordered {

	private static final int DEFAULT_ORDER = 500;
	private int order = DEFAULT_ORDER;

	public final int getOrder() {
		return order;
	}

	public final void setOrder(final int order) {
		this.order = order;
	}

}
