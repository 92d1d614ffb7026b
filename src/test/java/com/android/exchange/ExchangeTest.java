package com.android.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailService$Stub;
import com.android.exchange.service.EasService;
import com.android.exchange.standin.EasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Exchange jobs against the ActiveSync stand-in on loopback, through the app's EasService.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private static final String USER = "user@localhost";
    private Application app;
    private EasStandIn server;
    private IEmailService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new EasStandIn().addUser(USER, "secret").start(0);
        service = IEmailService$Stub.asInterface(Robolectric.buildService(EasService.class)
                .create().get().onBind(new Intent(app, EasService.class)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HostAuth hostAuth(String password) {
        HostAuth auth = new HostAuth();
        auth.setConnection("eas", "127.0.0.1", server.port(), 0);
        auth.setLogin(USER, password);
        return auth;
    }

    @Test
    public void serverCheckSaysWrongPasswordThenAsksForThePolicy() throws Exception {
        assertEquals(5, service.validate(hostAuth("wrong")).getInt("validate_result_code"));
        Bundle result = service.validate(hostAuth("secret"));
        assertEquals(7, result.getInt("validate_result_code"));
        result.setClassLoader(Policy.class.getClassLoader());
        assertNotNull(result.getParcelable("validate_policy_set"));
        assertEquals("14.1", result.getString("validate_protocol_version"));
    }
}
