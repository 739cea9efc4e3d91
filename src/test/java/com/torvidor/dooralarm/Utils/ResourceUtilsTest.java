/*
 * Checks under Robolectric that ResourceUtils.ClearPreferences wipes a stored login session. The
 * saved ID, password, name and token read back as empty strings, and the language setting returns
 * to one that maps to "vi".
 */
package com.torvidor.dooralarm.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {
    @Test
    public void clearPreferencesForgetsTheLoginSession() {
        Context context = RuntimeEnvironment.getApplication();
        // what LoginActivity.SaveUserInfo stores
        ResourceUtils.SaveUserID(context, "42");
        ResourceUtils.SaveUserPass(context, "secret");
        ResourceUtils.SaveUserName(context, "0912345678");
        ResourceUtils.SaveUserToken(context, "t1");
        ResourceUtils.SaveUserLanguage(context, 0);
        assertEquals("t1", ResourceUtils.GetUserToken(context));
        // Language 0 maps to code "en", so the "vi" result after clearing shows the stored
        // language was reset rather than left at 0.
        assertEquals("en", ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(context)));

        ResourceUtils.ClearPreferences(context);

        // Cleared string entries read back as the empty string, not null.
        assertEquals("", ResourceUtils.GetUserID(context));
        assertEquals("", ResourceUtils.GetUserPass(context));
        assertEquals("", ResourceUtils.GetUserName(context));
        assertEquals("", ResourceUtils.GetUserToken(context));
        assertEquals("vi", ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(context)));
    }
}
