/*
 * Stores and deletes notifications through Hibernate, and lists the ones whose expiration time has
 * passed. Each public method runs in a Spring transaction. It hands a callback to the Hibernate
 * template, which gives the session to a static helper that builds and runs the HQL. Deletes find
 * notifications by the pair of type and id, either one key at a time or many keys in one statement
 * joined with OR.
 */
package com.hp.systinet.pushnotification.impl.dao;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.annotation.Nullable;
import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.persistence.dao.selection.impl.PaginatedResultImpl;
import com.hp.systinet.persistence.spring.dao.hibernate.BasicHibernateDao;
import com.hp.systinet.pushnotification.api.dao.NotificationDao;
import com.hp.systinet.pushnotification.api.dao.NotificationKey;
import com.hp.systinet.pushnotification.api.dao.StoredNotification;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class NotificationDaoImpl extends BasicHibernateDao implements NotificationDao {

    private static final String HQL_FROM_NOTIFICATION = " FROM "
            + StoredNotification.class.getSimpleName();

    /**
     * The entity name comes from the class's simple name, so the HQL target follows any rename of
     * StoredNotification.
     */
    private static final String HQL_DELETE_FROM_NOTIFICATION = "DELETE FROM "
            + StoredNotification.class.getSimpleName();

    private static final String HQL_TYPE_ID = "type = :type AND id = :id";

    /**
     * Gives DELETE FROM StoredNotification WHERE type = :type AND id = :id, with both values bound
     * as named parameters.
     */
    private static final String HQL_DELETE_NOTIFICATION_SINGLE = HQL_DELETE_FROM_NOTIFICATION
        + " WHERE " + HQL_TYPE_ID;

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void storeNotification(@NotNull StoredNotification notification) {
        Validate.notNull(notification);
        getHibernateTemplate().save(notification);
        evict(notification, true);
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public boolean removeNotification(final NotificationKey key) {
        return getHibernateTemplate().execute(new HibernateCallback<Boolean>() {
            public Boolean doInHibernate(Session session) throws HibernateException, SQLException {
                return removeNotificationImpl(session, key);
            }
        });
    }

    private static boolean removeNotificationImpl(Session session, final NotificationKey key) {
        Query query = session.createQuery(HQL_DELETE_NOTIFICATION_SINGLE);

        query.setParameter("type", key.getType());
        query.setString("id", key.getId());

        // executeUpdate returns the number of rows deleted. A key with no stored notification
        // therefore yields false, not an error.
        int deletedCount = query.executeUpdate();

        return deletedCount > 0;
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public int removeNotifications(final List<NotificationKey> ids) {
        return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
            public Integer doInHibernate(Session session) throws HibernateException, SQLException {
                return removeNotificationsImpl(session, ids);
            }
        });
    }

    private static int removeNotificationsImpl(Session session, List<NotificationKey> ids) {
        // nothing to delete; an empty WHERE clause would not parse
        if (ids.isEmpty()) {
            return 0;
        }

        // One bracketed clause is built per key. For two keys with type codes 1 and 2 the text is
        // DELETE FROM StoredNotification WHERE (type = 1 AND id = :id0) OR (type = 2 AND id =
        // :id1).
        StringBuffer deleteQuery = new StringBuffer();

        deleteQuery.append(HQL_DELETE_FROM_NOTIFICATION).append(" WHERE ");

        boolean isFirst = true;
        int index = 0;

        for (NotificationKey key : ids) {

            if (!isFirst) {
                deleteQuery.append(" OR ");
            }

            deleteQuery.append("(");

            // The type code is written into the query text itself. Only the id is bound, as a
            // parameter numbered by its position in the list.
            deleteQuery.append("type = ").append(key.getType().getCode());
            deleteQuery.append(" AND id = :id").append(index);

            deleteQuery.append(")");

            isFirst = false;
            index++;
        }

        Query query = session.createQuery(deleteQuery.toString());

        // The second pass must visit the keys in the same order as the first, so that each idN
        // parameter gets the id of the key that produced it. That is why index starts again at
        // zero.
        index = 0;
        for (NotificationKey key : ids) {
            query.setString("id" + index, key.getId());
            index++;
        }

        // The count can be lower than the number of keys when some keys match no row.
        return query.executeUpdate();
    }

    @Transactional(readOnly = true)
    public <E extends StoredNotification> PaginatedResult<E> getExpiredNotifications(
            @Nullable final Pagination paging) {
        return getHibernateTemplate().execute(
                new HibernateCallback<PaginatedResult<E>>() {
                    public PaginatedResult<E> doInHibernate(Session session) throws HibernateException,
                            SQLException {
                        return getExpiredNotificationsImpl(session, paging);
                    }
                });
    }

    public <E extends StoredNotification> PaginatedResult<E> getExpiredNotificationsImpl(Session session,
            @Nullable Pagination paging) {
        Criteria criteria = session.createCriteria(StoredNotification.class);

        // Expiration is compared as epoch milliseconds with the current time. A notification whose
        // expiration equals now already counts as expired.
        criteria.add(Restrictions.le("expiration", new Date().getTime()));

        List<StoredNotification> notifications = criteria.list();

        // All matching rows are loaded. The full list, its size as the total, and the paging
        // argument are handed to PaginatedResultImpl.
        return new PaginatedResultImpl(notifications, notifications.size(), paging);
    }
}
