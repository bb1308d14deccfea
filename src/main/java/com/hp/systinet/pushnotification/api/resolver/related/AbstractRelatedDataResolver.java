package com.hp.systinet.pushnotification.api.resolver.related;

import com.hp.systinet.pushnotification.api.resolver.AbstractSpringAwareResolver;

/**
 * Abstract base of related data resolvers. <b>Note</b>: This class provides no specific implementation, further subclassing is expected.
 */
public abstract class AbstractRelatedDataResolver<T> extends AbstractSpringAwareResolver implements RelatedDataResolver<T> {

}
