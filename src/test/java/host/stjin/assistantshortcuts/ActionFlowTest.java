/*
 * Robolectric tests of the whole action path. A button or list item on a MainActivity page stores
 * one action flag in the action TinyDB store, the assist session is handled, and the next
 * accessibility event makes AccessService perform the stored action. The tests check stored flags,
 * button labels, global actions, opened settings pages, toasts, and device state such as rotation,
 * torch and ringer mode. Picking an action clears the other picks, and the pending-run flag is
 * cleared after a single run.
 */
package host.stjin.assistantshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static host.stjin.assistantshortcuts.Screens.accessibilityService;
import static host.stjin.assistantshortcuts.Screens.page;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Picking an action on the pages, the assist request and the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class ActionFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TinyDB actions;

    @Before
    public void setUp() {
        // Every action flag, the screenshot delay and the picked package are kept in this one
        // store.
        actions = new TinyDB(app, app.getString(R.string.DB_action));
        accessibilityService(app, true);
    }

    /**
     * Reads a page button's text, which is "Enabled" for the stored pick and "Enable" for the
     * others.
     */
    private String label(View page, int button) {
        return ((TextView) page.findViewById(button)).getText().toString();
    }

    /** The assist gesture: the session, then the accessibility event that follows it. */
    private AccessService assistAndEvent() {
        // The session service is given no intent; the returned session is cast because the test
        // needs its assist handler.
        MyAssistantSession session = (MyAssistantSession) Robolectric.setupService(MyAssistantSessionService.class).onNewSession(null);
        // The shadow's create runs the session's onCreate, which the system would call before any
        // assist.
        shadowOf(session).create();
        session.onHandleAssist(new Bundle(), null, null);
        // Handling the assist must finish the session straight away.
        assertTrue(shadowOf(session).isFinishing());
        AccessService service = Robolectric.setupService(AccessService.class);
        // The action runs on this event and not inside the session, so the two steps must happen
        // in this order.
        service.onAccessibilityEvent(AccessibilityEvent.obtain());
        return service;
    }

    @Test
    public void shortcutsPageStoresOnePickAndItsLabelFollows() {
        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get(), ShortcutFragment.class).getView();
        page.findViewById(R.id.Button_Notifications).performClick();
        assertTrue(actions.getBoolean("NotificationHelper"));
        assertEquals("Enabled", label(page, R.id.Button_Notifications));

        page.findViewById(R.id.Button_ToggleRinger).performClick();
        assertTrue(actions.getBoolean("Toggle_Ringer"));
        // Choosing a second action clears the first, so at most one flag is true and only that
        // button reads "Enabled".
        assertFalse(actions.getBoolean("NotificationHelper"));
        assertEquals("Enable", label(page, R.id.Button_Notifications));
        assertEquals("Enabled", label(page, R.id.Button_ToggleRinger));

        ((Switch) page.findViewById(R.id.Switch_Screenshot_Delay)).setChecked(true);
        // The delay switch is a separate option stored beside the action flags.
        assertTrue(actions.getBoolean("Screenshot_Delay"));
    }

    @Test
    public void rotationLockTogglesWithWritePermissionAndStaysOffWithout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, ShortcutFragment.class).getView();
        page.findViewById(R.id.Button_RotationLock).performClick();
        assertTrue(actions.getBoolean("RotationLock"));
        // Reads the current auto-rotate value, defaulting to 0; one assist must flip it, from 0 to
        // 1 or from 1 to 0.
        int before = Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assistAndEvent();
        assertEquals(before == 1 ? 0 : 1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        // Erroring the write-settings app op makes Settings.System.canWrite return false for the
        // app.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        page.findViewById(R.id.Button_Flashlight).performClick();
        // Without write access the rotation pick is refused, the earlier flashlight pick is
        // cleared as well, and the system page for granting write access is opened.
        page.findViewById(R.id.Button_RotationLock).performClick();
        assertFalse(actions.getBoolean("RotationLock"));
        assertFalse(actions.getBoolean("Flashlight"));
        assertEquals("Enable", label(page, R.id.Button_RotationLock));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void buttonsPageStoresOnePickAndItsLabelFollows() {
        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get(), ButtonFragment.class).getView();
        page.findViewById(R.id.Button_Lock).performClick();
        page.findViewById(R.id.Button_Splitscreen).performClick();
        assertTrue(actions.getBoolean("Splitscreen"));
        assertFalse(actions.getBoolean("Lock"));
        assertEquals("Enable", label(page, R.id.Button_Lock));
        assertEquals("Enabled", label(page, R.id.Button_Splitscreen));
    }

    @Test
    public void pagesOpenAccessibilitySettingsWhileTheServiceIsOff() {
        accessibilityService(app, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void appsPageListsLaunchableAppsAndAssistLaunchesThePickedOne() {
        // Registers a fake app with a launcher activity so the apps page has a known entry; Home
        // is stored first to show that picking an app replaces it.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        actions.putBoolean("Home", true);

        // Runs the page's background load inline so the list fills during setup; idling the main
        // looper then delivers the result to the list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = page(main, AppsFragment.class).getView().findViewById(android.R.id.list);
        int position = -1;
        // Items are ApplicationInfo objects; the loop finds the fake package wherever it lands
        // among the installed apps.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("org.example.notes".equals(((android.content.pm.ApplicationInfo) list.getAdapter().getItem(i)).packageName)) position = i;
        }
        assertTrue(position >= 0);
        list.performItemClick(null, position, position);
        assertTrue(actions.getBoolean("LaunchApp"));
        assertFalse(actions.getBoolean("Home"));
        // The package name is stored beside the LaunchApp flag and read back at assist time.
        assertEquals("org.example.notes", actions.getString("LaunchApp_packagename"));

        assistAndEvent();
        // The assist must start the component registered for that package's launcher.
        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void leavingTheAppsPageWhileLoadingDropsTheLoadAndItsDialog() {
        // Holding the load in a list keeps it from running, so the loading dialog stays up during
        // setup.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Tearing the activity down must dismiss the dialog; running the held load afterwards and
        // then idling checks that its finishing step does not fail on the destroyed activity.
        main.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        held.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void assistRunsTheStoredGlobalActionOnce() {
        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get(), ButtonFragment.class).getView();
        page.findViewById(R.id.Button_Home).performClick();

        AccessService service = assistAndEvent();
        // A second event with no new assist must not repeat the action, and the pending-run flag
        // must be cleared.
        service.onAccessibilityEvent(AccessibilityEvent.obtain());
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        assertFalse(actions.getBoolean("shouldrunaccessibilityservice"));
    }

    @Test
    public void screenshotWaitsASecondWhenTheDelayIsOn() {
        actions.putBoolean("Screenshot", true);
        actions.putBoolean("Screenshot_Delay", true);
        AccessService service = assistAndEvent();
        // With the delay on, nothing is performed at once; after one second of idling, the
        // screenshot action is performed.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
    }

    @Test
    public void flashlightTurnsOnThenOff() throws Exception {
        // Declares flash support and adds camera "0", whose torch state is read back below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        actions.putBoolean("Flashlight", true);
        assistAndEvent();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assistAndEvent();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void assistWithTheServiceOffOpensAccessibilitySettings() {
        // With the service off, the assist opens accessibility settings instead and no global
        // action is performed.
        accessibilityService(app, false);
        actions.putBoolean("Home", true);
        AccessService service = assistAndEvent();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void ringModeCyclesOrAsksForPolicyAccess() {
        actions.putBoolean("Toggle_Ringer", true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assistAndEvent();
        // Without notification policy access the ringer is left alone: the user is sent to grant
        // access and the mode stays normal.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // From normal, each assist moves one step: vibrate, then silent, then back to normal.
        int[] cycle = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : cycle) {
            assistAndEvent();
            assertEquals(mode, audio.getRingerMode());
        }
    }

    @Test
    public void assistWithNoActionStoredSaysSo() {
        AccessService service = assistAndEvent();
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        // With no flag set, a toast says that nothing is set up, and the pending-run flag is still
        // cleared.
        assertEquals(app.getString(R.string.Youhavenotsetupanycommand), ShadowToast.getTextOfLatestToast());
        assertFalse(actions.getBoolean("shouldrunaccessibilityservice"));
    }
}
