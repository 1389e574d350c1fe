package com.belritix.smartmansions.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRideTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @Test
    public void wrongPasswordShowsServerMessageAndRightOneOpensDownload() {
        long t = System.currentTimeMillis();
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Intent next = Host.awaitStartedActivity(15000);
        System.out.println("splash took " + (System.currentTimeMillis() - t) + " ms -> " + next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        Activity auth = Host.launch(next);
        EditText password = auth.findViewById(R.id.enter_password_edittext);
        View login = auth.findViewById(R.id.button_login);
        TextView wrong = auth.findViewById(R.id.wrong_password_text);
        password.setText("123");
        assertFalse(login.isEnabled());
        password.setText("9999");
        assertTrue(login.isEnabled());
        login.performClick();
        for (int i = 0; i < 100 && wrong.getVisibility() != View.VISIBLE; i++) {
            Host.run(50);
        }
        assertEquals("Invalid password", wrong.getText().toString());

        password.setText("1234");
        login.performClick();
        next = Host.awaitStartedActivity(10000);
        System.out.println("next " + next);
        assertEquals(DownloadTourActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.welcome_layout).getVisibility());
        assertTrue(Host.app().getSharedPreferences("smartmantionsprefsfile", 0).getString("tour_data", "").contains("\"Ann\""));
    }
}
