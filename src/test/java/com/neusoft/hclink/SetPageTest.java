/*
 * Drives the SetPage settings activity under Robolectric. Each menu row must open its screen:
 * either an app activity, checked by class name, or a system settings action. The landscape
 * buttons must start and stop the horizontal screen service. A confirm dialog appears the first
 * time, and its "don't ask again" choice is kept in shared preferences.
 */
package com.neusoft.hclink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.neusoft.hclink.aoa.HCLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetPageTest {

    private static final String SERVICE = "com.neusoft.hclink.screencontrol.HorizontalScreenService";

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        SetPage page = Robolectric.buildActivity(SetPage.class).setup().get();
        // Each row is paired by index with the target it should open.
        int[] rows = { R.id.textView3, R.id.textView4, R.id.textView6, R.id.textView7, R.id.textView8 };
        String[] opened = { AboutActivity.class.getName(), Settings.ACTION_BLUETOOTH_SETTINGS,
                Settings.ACTION_DISPLAY_SETTINGS, MoreAPPs.class.getName(), Login.class.getName() };
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Intent next = shadowOf(page).getNextStartedActivity();
            // A system settings intent is implicit, so it has no component and is matched by its
            // action instead.
            if (next.getComponent() == null) {
                assertEquals(opened[i], next.getAction());
            } else {
                assertEquals(opened[i], next.getComponent().getClassName());
                // the screen it opens starts
                Robolectric.buildActivity(Class.forName(opened[i]).asSubclass(Activity.class), next).setup();
            }
        }
        // AboutActivity must show the link library's version after the "Link version: " prefix.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Link version: " + HCLink.getVersion(),
                ((TextView) about.findViewById(R.id.about_hclink_version)).getText().toString());
    }

    @Test
    public void landscapeButtonsStartAndStopTheService() {
        SetPage page = Robolectric.buildActivity(SetPage.class).setup().get();
        page.findViewById(R.id.button3).performClick();
        // first time: a confirm dialog with "don't ask again"; ticking it skips the dialog later
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.check)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper finish its pending work before the started service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(page).getNextStartedService();
        assertEquals(SERVICE, started.getAction());
        // The ticked box is stored as "1" under ischeck in the checkvalue preferences.
        assertEquals("1", page.getSharedPreferences("checkvalue", Context.MODE_PRIVATE).getString("ischeck", null));

        page.findViewById(R.id.button2).performClick();
        assertEquals(SERVICE, shadowOf(page).getNextStoppedService().getAction());
        // With that preference set, the next press starts the service without showing the dialog.
        page.findViewById(R.id.button3).performClick();
        assertEquals(SERVICE, shadowOf(page).getNextStartedService().getAction());
        // A second press right after a start must not start the service again.
        page.findViewById(R.id.button3).performClick();
        assertNull(shadowOf(page).getNextStartedService());
    }
}
