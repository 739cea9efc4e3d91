/*
 * Checks how login replies from the server are read. UltisModel.fromJson takes the status code and
 * message from any reply, while LoginModel.GetDataObjectFromJson reads token and customer_id from
 * the reply's data object.
 */
package com.torvidor.dooralarm.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvidor.dooralarm.Utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {
    @Test
    public void okReplyGivesTokenAndCustomerId() {
        String reply = "{\"statusCode\":\"200\",\"message\":\"ok\",\"data\":{\"token\":\"t1\",\"customer_id\":\"42\"}}";
        // The status code arrives as the quoted string "200" and must still match STATUS_CODE_OK.
        assertEquals(ResourceUtils.STATUS_CODE_OK, UltisModel.fromJson(reply).statusCode);
        LoginModel login = LoginModel.GetDataObjectFromJson(reply);
        assertEquals("t1", login.getToken());
        assertEquals("42", login.getCustomer_id());
    }

    @Test
    public void refusedReplyWithoutDataGivesMessageAndNoLogin() {
        String reply = "{\"statusCode\":\"403\",\"message\":\"not verified\"}";
        UltisModel status = UltisModel.fromJson(reply);
        assertEquals(ResourceUtils.STATUS_CODE_NOT_ACTIVE, status.getStatusCode());
        assertEquals("not verified", status.getMessage());
        // With no data object in the reply the parser gives null rather than an empty login, so
        // callers must check for null before reading a token.
        assertNull(LoginModel.GetDataObjectFromJson(reply));
    }
}
