package com.hp.systinet.pushnotification.impl.template;

/**
 * Has no members and carries no behaviour of its own.
 */
class FreeMarkerTemplateProcessingEngine$1 {}
