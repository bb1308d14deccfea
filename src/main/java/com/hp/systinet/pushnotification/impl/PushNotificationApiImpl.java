/*
 * Implements the push notification API by combining injected collaborators. A descriptor is built
 * by finding the notification definition through the ordered notification resolvers, rendering the
 * subject and body templates against properties from a MessageContext, and attaching the mail
 * sections and resolvers that the acceptor helper accepts. A send wraps the command in a
 * ComposeNotification task, which runs either on the platform task executor or on the calling
 * thread. Descriptors are converted to and from XML with shared Castor objects guarded by locks.
 * Delayed notifications are stored in the NotificationDao with an expiry time and are later
 * rebuilt into commands.
 */
package com.hp.systinet.pushnotification.impl;

import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.pushnotification.api.MessageContext;
import com.hp.systinet.pushnotification.api.NotificationAcceptor;
import com.hp.systinet.pushnotification.api.NotificationCommand;
import com.hp.systinet.pushnotification.api.NotificationDescriptor;
import com.hp.systinet.pushnotification.api.PreparedNotification;
import com.hp.systinet.pushnotification.api.PushNotificationApi;
import com.hp.systinet.pushnotification.api.dao.NotificationDao;
import com.hp.systinet.pushnotification.api.dao.NotificationKey;
import com.hp.systinet.pushnotification.api.dao.Serializer;
import com.hp.systinet.pushnotification.api.dao.StoredNotification;
import com.hp.systinet.pushnotification.api.exception.NotificationRuntimeException;
import com.hp.systinet.pushnotification.api.exception.TemplateProcessingException;
import com.hp.systinet.pushnotification.api.mailsection.HtmlMailMessage;
import com.hp.systinet.pushnotification.api.mailsection.MailSection;
import com.hp.systinet.pushnotification.api.notification.Notification;
import com.hp.systinet.pushnotification.api.notification.NotificationResolver;
import com.hp.systinet.pushnotification.api.resolver.property.PropertyResolver;
import com.hp.systinet.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.systinet.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.systinet.pushnotification.api.resolver.related.RelatedDataResolver;
import com.hp.systinet.pushnotification.api.template.TemplateProcessingEngine;
import com.hp.systinet.pushnotification.api.template.TemplateResource;
import com.hp.systinet.pushnotification.api.template.TemplateResourceApi;
import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.pushnotification.impl.resolver.recipient.RecipientResolverService;
import com.hp.systinet.pushnotification.impl.task.ComposeNotification;
import com.hp.systinet.pushnotification.impl.task.PreviewNotification;
import com.hp.systinet.pushnotification.impl.util.NotificationAcceptorHelper;
import com.hp.systinet.security.auth.SecurityContext;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.TaskExecutor;

/**
 * Implementation of the Push Notification API. Implementation handles eventual condition checks defined in the notification
 * descriptors.
 * 
 */
public class PushNotificationApiImpl implements PushNotificationApi {

    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Returned by compileTemplate when no template id is given, and used to detect an empty id.
     */
    private static final String EMPTY_STRING = "";
    /**
     * System property name read by isForceSynchronousFlag; when it is true, every send runs on the
     * calling thread.
     */
    private static final String FORCE_SYNCHRONOUS_FLAG = "pushNotificationApi.forceSynchronousSend";

    /**
     * Injection is optional: without PropertyResolver beans the list stays empty, and the same
     * list is handed to every message context, compose task and preview.
     */
    @Autowired(required = false)
    private List<PropertyResolver<?>> propertyResolvers = new ArrayList<PropertyResolver<?>>();

    @Autowired
    private TemplateProcessingEngine templateProcessingEngine;

    @Autowired
    private TemplateResourceApi templateResourceApi;

    /**
     * Stays an empty immutable list when no resolver beans exist, and in that case every
     * notification id lookup fails.
     */
    @Autowired(required = false)
    private List<NotificationResolver> notificationResolvers = Collections.emptyList();

    /**
     * Runs asynchronous send tasks unless the force-synchronous property is set.
     */
    @Autowired
    @Qualifier("platformTaskExecutor")
    private TaskExecutor taskExecutor;

    /**
     * The Castor marshaller and unmarshaller are shared by all callers and hold per-call state,
     * which is why the two lock objects below exist.
     */
    @Autowired
    @Qualifier("sc-push-notification.castor.marshaller")
    private Marshaller marshaller;

    @Autowired
    @Qualifier("sc-push-notification.castor.unmarshaller")
    private Unmarshaller unmarshaller;

    @Autowired
    private MessageContextFactory messageContextFactory;

    @Autowired
    private NotificationAcceptorHelper notificationAcceptorHelper;

    @Autowired
    private RecipientResolverService recipientResolverService;

    @Autowired
    private NotificationDao notificationDao;

    /**
     * Separate locks let marshalling and unmarshalling run at the same time, while each one is
     * limited to a single thread.
     */
    private final Object unmarshallerLock = new Object();
    private final Object marshallerLock = new Object();

    /**
     * Fills the passed descriptor in place and returns it; an unknown notification id throws
     * NotificationRuntimeException before the descriptor is changed.
     */
    public <E> NotificationDescriptor loadDescriptor(NotificationDescriptor descriptor, final String notificationId,
	    final E data, boolean onlyDefault) {

	Validate.notNull(notificationId);
	Notification notification = resolveNotificationId(notificationId);
	// This must happen before the context is built, because the factory copies the descriptor's
	// user into the message context.
	if (descriptor.getUser() == null) {
	    descriptor.setUser(SecurityContext.current().getName());
	}
	// The onlyDefault flag is passed as the factory's preview argument.
	MessageContext context = messageContextFactory.createMessageContext(descriptor, data, onlyDefault, propertyResolvers);
	Map<String, Object> templateProperties = context.getTemplateProperties();
	// Subject and body are rendered against the same property map and locale; a null or empty
	// template id yields an empty string rather than an error.
	String subject = compileTemplate(notification.getSubjectTemplateId(), templateProperties, context.getLocale());
	descriptor.setSubject(subject);
	String body = compileTemplate(notification.getBodyTemplateId(), templateProperties, context.getLocale());
	descriptor.setBody(body);
	// Each of these three calls resolves the notification id again and keeps only the entries the
	// acceptor helper accepts.
	descriptor.setMailSections(getMailSections(notificationId, onlyDefault));
	descriptor.setRecipientResolvers(getRecipientResolvers(notificationId, onlyDefault));
	descriptor.setRelatedDataResolvers(getRelatedDataResolvers(notificationId, onlyDefault));
	if (log.isDebugEnabled()) {
	    log.debug("Created notification descriptor [" + descriptor + "] based on ID [" + notificationId + "]");
	}

	return descriptor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#createDescriptor
     * (java.lang.String, java.lang.Object, boolean)
     */
    public <E> NotificationDescriptor createDescriptor(final String notificationId, final E data, final boolean onlyDefault)
	    throws NotificationRuntimeException {
	// Behaves like loadDescriptor on a fresh descriptor, so the user defaults to the current
	// security context name.
	NotificationDescriptor descriptor = new NotificationDescriptor();
	return loadDescriptor(descriptor, notificationId, data, onlyDefault);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#sendNotification
     * (com.hp.systinet.pushnotification.api.NotificationCommand)
     */
    public <T> void sendNotification(final NotificationCommand<T> command) {
	// Defaults to an asynchronous send, which still runs inline when the force-synchronous
	// property is set.
	sendNotification(command, true);

    }

    /**
     * Returns an empty string for a null or empty id; otherwise a missing template bundle and any
     * TemplateProcessingException both surface as NotificationRuntimeException.
     */
    private String compileTemplate(final String templateId, final Map<String, Object> templateProperties, final Locale locale)
	    throws NotificationRuntimeException {
	String result = EMPTY_STRING;
	if (templateId != null && !EMPTY_STRING.equals(templateId)) {
	    TemplateResource templateResource = templateResourceApi.getTemplateBundle(templateId);
	    if (templateResource == null) {
		throw new NotificationRuntimeException(new L10nPushNotification("template_resolver.unable_to_resolve_template",
			new Object[] { templateId }));
	    }
	    try {
		// The bundle's content is an empty string when it holds no template, and the engine is
		// still called in that case.
		result = templateProcessingEngine.processTemplate(templateId, templateResource.getTemplateContent(),
			templateProperties, locale);
	    } catch (TemplateProcessingException e) {
		throw new NotificationRuntimeException(e);
	    }
	}

	return result;
    }

    public <T> void sendNotification(final NotificationCommand<T> command, final boolean asynchronous) {
	Validate.notNull(command);
	// The caller's security context is read here, on the calling thread, and handed to the task
	// before the task may move to the executor.
	Runnable sendTask = new ComposeNotification<T>(command, propertyResolvers, SecurityContext.current());
	doSendNotifications(sendTask, asynchronous);
    }

    public void sendNotification(final PreparedNotification prepared, final boolean asynchronous) {
	// Only ComposeNotification instances are runnable send tasks, so any other
	// PreparedNotification implementation is rejected.
	if (!(prepared instanceof ComposeNotification)) {
	    throw new IllegalArgumentException("Prepared notification not created by this Service");
	}
	doSendNotifications((Runnable) prepared, asynchronous);
    }

    private void doSendNotifications(final Runnable sendTask, final boolean asynchronous) {
	// Example: asynchronous true with the system property set to "true" runs the task on the
	// current thread, and asynchronous false always runs it inline whatever the property says.
	if (asynchronous && !isForceSynchronousFlag()) {
	    taskExecutor.execute(sendTask);
	} else {
	    sendTask.run();
	}
    }

    public <T> PreparedNotification prepareNotification(final NotificationCommand<T> command) {
	// The security context is captured here, on the calling thread. The descriptor's user is
	// defaulted first, so that the context built with the prepared notification carries it.
	String user = command.getNotificationDescriptor().getUser();
	if (user == null) {
	    command.getNotificationDescriptor().setUser(SecurityContext.current().getName());
	}
	ComposeNotification prep = new ComposeNotification<T>(command, propertyResolvers, SecurityContext.current());
	// The notifications are prepared now, on the calling thread, and the returned object is
	// accepted later by sendNotification(PreparedNotification, boolean).
	prep.prepareNotifications(true);
	return prep;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.systinet.pushnotification.api.PushNotificationApi#preview
     * (com.hp.systinet.pushnotification.api.NotificationCommand)
     */
    public HtmlMailMessage preview(final NotificationCommand command) {
	// Unlike a send, the preview is built synchronously and returned; a null command fails here
	// with IllegalArgumentException.
	Validate.notNull(command);
	PreviewNotification previewNotification = new PreviewNotification(command, propertyResolvers);
	return previewNotification.createPreview();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#getMailSections
     * (java.lang.String, boolean)
     */
    public List<MailSection<?>> getMailSections(String notificationId, boolean onlyDefault) {
	// onlyDefault selects the default sections instead of all applicable ones. Either list is then
	// filtered with no data object, so acceptance cannot depend on notification data.
	Validate.notNull(notificationId);
	Notification notification = resolveNotificationId(notificationId);
	List<MailSection<?>> result;
	if (onlyDefault) {
	    result = filterNotAcceptableAcceptors(notification.getMailSection().getDefaultSections());
	} else {
	    result = filterNotAcceptableAcceptors(notification.getMailSection().getApplicableSections());
	}
	return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#getRecipientResolvers
     * (java.lang.String, boolean)
     */
    public List<RecipientResolver<?>> getRecipientResolvers(String notificationId, boolean onlyDefault) {
	// Applies the same selection and filtering as getMailSections to the recipient resolvers.
	Validate.notNull(notificationId);
	Notification notification = resolveNotificationId(notificationId);
	List<RecipientResolver<?>> result;
	if (onlyDefault) {
	    result = filterNotAcceptableAcceptors(notification.getRecipientResolver().getDefaultSections());
	} else {
	    result = filterNotAcceptableAcceptors(notification.getRecipientResolver().getApplicableSections());
	}
	return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#getRelatedDataResolvers
     * (java.lang.String, boolean)
     */
    public List<RelatedDataResolver<?>> getRelatedDataResolvers(String notificationId, boolean onlyDefault) {
	// Applies the same selection and filtering as getMailSections to the related data resolvers.
	Validate.notNull(notificationId);
	Notification notification = resolveNotificationId(notificationId);
	List<RelatedDataResolver<?>> result;
	if (onlyDefault) {
	    result = filterNotAcceptableAcceptors(notification.getRelatedDataResolver().getDefaultSections());
	} else {
	    result = filterNotAcceptableAcceptors(notification.getRelatedDataResolver().getApplicableSections());
	}
	return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.systinet.pushnotification.api.PushNotificationApi#toXml(com
     * .hp.systinet.pushnotification.api.NotificationDescriptor)
     */
    public String toXml(final NotificationDescriptor<?> notificationDescriptor) throws NotificationRuntimeException {
	Validate.notNull(notificationDescriptor);
	try {
	    // A new writer for each call keeps every caller's output separate, even though the
	    // marshaller is shared.
	    Writer result = new StringWriter();
	    // Marshaller contains a state (serialized Object) -- needs to be
	    // synchronized
	    synchronized (marshallerLock) {
		// Setting the writer and marshalling must both stay inside the lock, otherwise another
		// thread could redirect the output between the two calls.
		marshaller.setWriter(result);
		marshaller.marshal(notificationDescriptor);
	    }
	    return result.toString();
	} catch (Throwable t) {
	    // Any failure, including an Error, is reported as NotificationRuntimeException carrying
	    // the cause's message.
	    throw new NotificationRuntimeException(new L10nPushNotification("push_notification_api.marshall_exception",
		    new Object[] { t.getMessage() }), t);
	}

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#fromXml(java.
     * io.Reader)
     */
    public <T> NotificationDescriptor<T> fromXml(final Reader reader) throws NotificationRuntimeException {
	Validate.notNull(reader);
	try {
	    // UnMarshaller contains a state (serialized Object) -- needs to be
	    // synchronized
	    synchronized (unmarshallerLock) {
		// Only the generic type argument is unchecked; a result that is not a
		// NotificationDescriptor raises ClassCastException, which the catch below wraps.
		return (NotificationDescriptor<T>) unmarshaller.unmarshal(reader);
	    }
	} catch (Throwable t) {
	    throw new NotificationRuntimeException(new L10nPushNotification("push_notification_api.unmarshall_exception",
		    new Object[] { t.getMessage() }), t);
	}
    }

    /**
     * Create a list of mail recipients which should receive the notification.
     * 
     * 
     * @param notificationDescriptor
     * @param data
     * @return Set of mail recipients
     */
    public <T> Set<MailRecipient<T>> resolveRecipients(final NotificationDescriptor<T> notificationDescriptor, final T data) {
	// Wraps the descriptor and data in a NotificationCommand, which is the input the recipient
	// resolver service takes.
	return recipientResolverService.resolveRecipients(new NotificationCommand<T>(data, notificationDescriptor));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#sendDelayedNotification
     * (com.hp.systinet.pushnotification.api.NotificationCommand, long,
     * com.hp.systinet.pushnotification.api.dao.NotificationKey)
     */
    public void sendDelayedNotification(NotificationCommand command, long delay, NotificationKey key)
	    throws NotificationRuntimeException {
	// The descriptor is marshalled before the try block, so a marshalling failure arrives as
	// toXml's own exception and not as the store exception below.
	NotificationDescriptor descriptor = command.getNotificationDescriptor();
	Validate.notNull(descriptor);
	String xmlDescriptor = toXml(descriptor);
	try {
	    Serializer serializer = descriptor.getSerializer();
	    // A descriptor without a serializer fails here and is reported as the store exception.
	    Validate.notNull(serializer);
	    String data = serializer.serialize(command.getData());
	    StoredNotification notification = new StoredNotification();
	    notification.setType(key.getType());
	    notification.setId(key.getId());
	    // Expiration is an absolute time in milliseconds; for example, a delay of 60000 stored at
	    // time 1000000 gives 1060000.
	    notification.setExpiration(new Date().getTime() + delay);
	    // The XML is encoded with the platform default charset, which is the same default
	    // getExpiredNotifications uses when it copies the blob back to text.
	    notification.setDescriptor(Hibernate.createBlob(xmlDescriptor.getBytes()));
	    notification.setData(data);
	    notificationDao.storeNotification(notification);
	} catch (Throwable t) {
	    throw new NotificationRuntimeException(new L10nPushNotification("push_notification_api.store_exception", new Object[] {
		    key.getType(), key.getId() }), t);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#cancelDelayedNotification
     * (com.hp.systinet.pushnotification.api.dao.NotificationKey)
     */
    public boolean cancelDelayedNotification(NotificationKey key) throws NotificationRuntimeException {
	// Returns whatever the DAO reports about the removal; any DAO failure becomes
	// NotificationRuntimeException naming the key's type and id.
	boolean wasDeleted = false;
	try {
	    wasDeleted = notificationDao.removeNotification(key);
	} catch (Throwable t) {
	    throw new NotificationRuntimeException(new L10nPushNotification("push_notification_api.remove_exception", new Object[] {
		    key.getType(), key.getId() }), t);
	}
	return wasDeleted;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#cancelDelayedNotifications
     * (java.util.List)
     */
    public int cancelDelayedNotifications(List<NotificationKey> keys) throws NotificationRuntimeException {
	// The count comes straight from the DAO, and any DAO failure fails the whole call.
	int deletedCount;
	try {
	    deletedCount = notificationDao.removeNotifications(keys);
	} catch (Throwable t) {
	    throw new NotificationRuntimeException(new L10nPushNotification("removes_exception"), t);
	}
	return deletedCount;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.systinet.pushnotification.api.PushNotificationApi#getExpiredNotifications
     * ()
     */
    public Map<NotificationKey, NotificationCommand> getExpiredNotifications() throws NotificationRuntimeException {
	// Each expired record becomes a command again: its descriptor is unmarshalled and its data is
	// deserialized with that descriptor's serializer.
	Map<NotificationKey, NotificationCommand> commandMap = new HashMap<NotificationKey, NotificationCommand>();
	// This call sits outside the try block, so a DAO failure here propagates unwrapped; the null
	// argument is passed to the DAO as is.
	PaginatedResult<StoredNotification> result = notificationDao.getExpiredNotifications(null);
	try {
	    List<StoredNotification> notifications = result.getRecords();
	    for (StoredNotification stored : notifications) {
		// The blob stream is copied to text and is closed in the finally block even when copying
		// fails.
		InputStream is = stored.getDescriptor().getBinaryStream();
		StringWriter writer = new StringWriter();
		try {
		    IOUtils.copy(is, writer);
		} finally {
		    IOUtils.closeQuietly(is);
		}
		String xmlDescriptor = writer.toString();
		StringReader stringReader = new StringReader(xmlDescriptor);
		NotificationDescriptor descriptor = fromXml(stringReader);
		// The data is deserialized with the serializer stored in the descriptor itself, the same
		// one sendDelayedNotification used to serialize it.
		NotificationCommand command = new NotificationCommand(descriptor.getSerializer().deserialize(stored.getData()),
			descriptor);
		// Records that share a key overwrite each other. A single failing record aborts the whole
		// batch, and no partial map is returned.
		commandMap.put(stored.getNotificationKey(), command);
	    }
	} catch (Throwable t) {
	    throw new NotificationRuntimeException(new L10nPushNotification("push_notification_api.expired_exception"), t);
	}
	return commandMap;
    }

    /**
     * Asks each resolver in list order and stops at the first non-null result; if none knows the
     * id, including when the list is empty, a NotificationRuntimeException names the id.
     */
    private Notification resolveNotificationId(final String notificationId) throws NotificationRuntimeException {
	Notification result = null;
	for (NotificationResolver resolver : notificationResolvers) {
	    result = resolver.getNotification(notificationId);
	    if (result != null) {
		break;
	    }
	}
	if (result == null) {
	    throw new NotificationRuntimeException(new L10nPushNotification("push_notification_api.unknown_notification_id",
		    new Object[] { notificationId }));
	}
	return result;
    }

    /**
     * Keeps the accepted acceptors in a new list in their original order and leaves the source
     * list untouched; the data object is passed as null.
     */
    private <T extends NotificationAcceptor> List<T> filterNotAcceptableAcceptors(final List<T> acceptors) {
	List<T> result = new ArrayList<T>();
	for (T acceptor : acceptors) {
	    if (notificationAcceptorHelper.accept(acceptor, null)) {
		result.add(acceptor);
	    }
	}
	return result;
    }

    /**
     * When the system property is set, asynchronous sends are executed
     * synchronously instead.
     * @return true if sync execution is required
     */
    private boolean isForceSynchronousFlag() {
	// Boolean.getBoolean is true only when the property equals "true", ignoring case; a missing or
	// different value keeps sending asynchronous.
	return Boolean.getBoolean(FORCE_SYNCHRONOUS_FLAG);
    }

}
