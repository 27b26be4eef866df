package com.ixdaria.android.diapers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdaria.android.diapers.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start under Robolectric, its host: the care server stand-in from stubs/ comes up on
 * loopback and the launcher activity opens; what the login screen shows is printed.
 * Run: mvn -q test -Dtest=Launch
 */
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        startServer(DATA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        print(login.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]";
            System.out.println(v.getClass().getSimpleName() + ": " + text);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
