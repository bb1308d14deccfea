/*
 * Lists the notification kinds, each with a fixed integer code: LIFECYCLE is 0 and PM is 1.
 */
package com.hp.systinet.pushnotification.api.dao;

import com.hp.systinet.annotation.api.Public;

/**
 * Defines notification type.
 *
 */
@Public
public enum NotificationType {
	LIFECYCLE(0),
	PM(1);

	private int code;

	private NotificationType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
