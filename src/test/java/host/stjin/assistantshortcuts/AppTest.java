/*
 * Robolectric tests of the launch path and of MainActivity's frame. They cover the intro on first
 * launch only, the bottom navigation kept in step with the view pager, the extra page for
 * supporters, and the options menu items. Flags are stored through TinyDB before an activity is
 * built, so the activity sees them while it is being created.
 */
package host.stjin.assistantshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Start, main screen and options menu. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void accessibilityServiceOn() {
        // With the service off, MainActivity would open accessibility settings on start, and the
        // started-activity checks would see that intent first.
        Screens.accessibilityService(app, true);
    }

    /**
     * Opens a store by its string-resource name, which is how the app names its stores.
     */
    private TinyDB db(int name) {
        return new TinyDB(app, app.getString(name));
    }

    @Test
    public void firstLaunchShowsIntroThenLaterLaunchesGoStraightToMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The first launch starts nothing until the done button is tapped.
        assertNull(shadowOf(intro).getNextStartedActivity());
        intro.findViewById(R.id.Button_IntroDone).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(db(R.string.DB_general).getBoolean("alreadylaunchedbefore"));

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A later launch never inflates the intro, so its button is absent, and the activity
        // finishes after starting MainActivity.
        assertNull(again.findViewById(R.id.Button_IntroDone));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void navigationAndPagesFollowEachOther() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.Bottom_Navigation);
        ViewPager pager = main.findViewById(R.id.Main_Viewpager);
        assertEquals(4, navigation.getMenu().size());

        navigation.setSelectedItemId(R.id.action_apps);
        // Selecting the apps item moves the pager to page 2, and moving the pager checks the
        // matching item and unchecks the old one.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertTrue(navigation.getMenu().getItem(3).isChecked());
        assertFalse(navigation.getMenu().getItem(2).isChecked());
        // Non-supporters can reach page 4, which asks them to become one; no item is checked for it
        pager.setCurrentItem(4);
        assertTrue(navigation.getMenu().getItem(3).isChecked());
        assertTrue(pager.getAdapter().instantiateItem(pager, 4) instanceof BecomeSupporterFragment);
    }

    @Test
    public void supporterGetsFifthItemAndSupporterPage() {
        // The flag is stored before the build, so the main screen starts with five items.
        db(R.string.DB_supporter).putBoolean("supporter_isuser", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.Bottom_Navigation);
        ViewPager pager = main.findViewById(R.id.Main_Viewpager);
        assertEquals(5, navigation.getMenu().size());
        // The fifth item's id is the number 5 rather than a resource id, and it maps to page 4.
        navigation.setSelectedItemId(5);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(navigation.getMenu().getItem(4).isChecked());
        assertTrue(pager.getAdapter().instantiateItem(pager, 4) instanceof SupporterFragment);
    }

    @Test
    public void optionsMenuOpensSettingsRerunsIntroAndUninstalls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.menu_accessibility);
        // Two items open the accessibility and voice input settings pages, with one intent per
        // click.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadow.getNextStartedActivity().getAction());
        shadow.clickMenuItem(R.id.menu_assistant);
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, shadow.getNextStartedActivity().getAction());

        db(R.string.DB_general).putBoolean("alreadylaunchedbefore", true);
        shadow.clickMenuItem(R.id.menu_intro);
        // Rerunning the intro clears the first-launch flag, so IntroActivity shows its screen
        // again instead of forwarding.
        assertFalse(db(R.string.DB_general).getBoolean("alreadylaunchedbefore"));
        assertEquals(IntroActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is made active first because Android will not uninstall a package whose device
        // admin is active; the item must remove the admin and then ask to delete this package.
        shadowOf(dpm).setActiveAdmin(admin);
        shadow.clickMenuItem(R.id.menu_uninstall);
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:host.stjin.assistantshortcuts", delete.getDataString());
    }
}
