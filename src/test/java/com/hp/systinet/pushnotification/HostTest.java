package com.hp.systinet.pushnotification;

import com.hp.systinet.pushnotification.api.PushNotificationApi;

import org.junit.After;
import org.junit.Before;

/** Each test runs as the user alice, with an empty outbox. */
public abstract class HostTest {
    protected final PushNotificationApi api = TestHost.api();

    @Before
    public void loginAlice() {
        TestHost.login("alice");
        TestHost.takeMails();
    }

    @After
    public void logoutAlice() {
        TestHost.logout();
    }
}
