/*
 * Checks the app's entry point. The launcher intent resolves to LoginActivity, which stays open
 * and shows its account field and login button when no nurse is logged in. When a nurse is logged
 * in, it finishes at once and starts MainMenuActivity.
 */
package com.ixdaria.android.diapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.ixdaria.android.diapers.activity.LoginActivity;
import com.ixdaria.android.diapers.activity.MainMenuActivity;
import com.ixdaria.android.diapers.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensLoginScreenOrGoesOnForLoggedInNurse() {
        // Setting the package makes resolution look only at this app's activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(LoginActivity.class.getName(), ri.activityInfo.name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_account_et).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());

        // The same activity class, built again after a nurse is stored, is already finishing right
        // after setup, so the choice is made while the activity is being created.
        loggedInNurse();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
