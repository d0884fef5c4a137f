package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.base.App;
import com.soldarel.connect.util.SharedPreferenceManager;

import org.junit.Test;

public class SignInTest extends AppTestCase {

    @Test
    public void signInWithMobileNumberAndOtpOpensMain() throws Exception {
        String mobile = newAccount("Asha Rao");
        MainActivity main = signIn(mobile);

        assertTrue(SharedPreferenceManager.INSTANCE.getUserLoginFlag(main));
        assertEquals(mobile, SharedPreferenceManager.INSTANCE.getUserInfo(main).getMobile());
        assertTrue(!App.Companion.getAuthToken().isEmpty());
    }
}
