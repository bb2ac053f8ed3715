package com.welveza.skill.snd;

import com.welveza.skill.snd.resultpanel.NavigationActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** Jobs 1 and 2: registration by OTP from the launcher, and the two-step login. */
public class LoginTest extends AppTest {
    @Test
    public void registersAndLogsIntoWalletHome() {
        NavigationActivity home = loginToWalletHome("9800000001");
        assertNotNull(home);
    }
}
