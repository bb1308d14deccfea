package com.hp.systinet.pushnotification.api.dao;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.annotation.Nullable;
import com.hp.systinet.annotation.api.Internal;
import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.persistence.dao.selection.Pagination;

import java.util.List;

/**
 * Notification DAO.
 *
 */
@Internal
public interface NotificationDao {

	/**
	 * Stores notification.
	 *
	 * @param notification notification
	 */
	void storeNotification(@NotNull StoredNotification notification);

	/**
	 * Removes notification.
	 *
	 * @param key notification key
	 * @return <code>true</code> if removed
	 */
	boolean removeNotification(NotificationKey key);

	/**
	 * Removes notifications.
	 *
	 * @param keys notification keys
	 * @return number of removed notifications
	 */
	int removeNotifications(List<NotificationKey> keys);

	/**
	 * Returns expired notifications.
	 *
	 * @param pagination pagination info
	 * @return list of expired notifications.
	 */
	@NotNull
	<E extends StoredNotification> PaginatedResult<E> getExpiredNotifications(@Nullable Pagination pagination);
}
