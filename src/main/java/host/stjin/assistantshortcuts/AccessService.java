/*
 * Carries out one queued shortcut action each time the app asks for it: on any accessibility event
 * it opens the action database and, only if shouldrunaccessibilityservice is set, runs the first
 * action whose flag is true and then clears the run flag. The if-else chain sets priority, so when
 * several action flags are true only the earliest one in the chain runs. Other screens write the
 * flags; for example AppsFragment sets LaunchApp and the package name that launchApp reads.
 * Actions use global accessibility actions, the camera torch, system settings, the ringer mode or
 * device admin, and the flashlight state is kept in the database between calls.
 */
package host.stjin.assistantshortcuts;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

public class AccessService extends AccessibilityService {

    /**
     * Reassigned on every event; launchApp and toggleFlashLight read this field, so they depend on
     * onAccessibilityEvent having set it first.
     */
    private TinyDB tinydb;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        tinydb = new TinyDB(this.getApplicationContext(), getApplicationContext().getResources().getString(R.string.DB_action));

        // Only act when the app has requested an action
        if (tinydb.getBoolean("shouldrunaccessibilityservice")){
            // Chain order is the priority: if both Lock and Back are true, only the lock runs.
            if (tinydb.getBoolean("LastUsedApp")) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                // Open recents a second time to switch to the last used app
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    }
                }, 150);
            } else if (tinydb.getBoolean("Lock")) {
                // GLOBAL_ACTION_LOCK_SCREEN exists only from API 28, so older devices fall back to
                // the device admin lock.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                } else {
                    lock();
                }
            } else if (tinydb.getBoolean("Back")) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            } else if (tinydb.getBoolean("Recents")) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
            } else if (tinydb.getBoolean("Home")) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
            } else if (tinydb.getBoolean("Splitscreen")) {
                // Split-screen toggling exists only from API 24; older devices get a toast
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                } else {
                    Toast.makeText(this, getApplicationContext().getResources().getString(R.string.NoAndroidN), Toast.LENGTH_SHORT).show();
                }
            } else if (tinydb.getBoolean("NotificationHelper")) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
            } else if (tinydb.getBoolean("Quicksettings")) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
            } else if (tinydb.getBoolean("Screenshot")) {
                // Screenshot
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Checks if screenshot has to be delayed
                    if (tinydb.getBoolean("Screenshot_Delay")) {
                        // With Screenshot_Delay set, the capture waits 1000 ms after the request
                        // instead of firing at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                            }
                        }, 1000);
                    } else {
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                    }
                } else {
                    Toast.makeText(this, getApplicationContext().getResources().getString(R.string.NoAndroidP), Toast.LENGTH_SHORT).show();
                }

                // Launch app
            }else if (tinydb.getBoolean("LaunchApp")) {
                launchApp();
                // Flashlight
                } else if (tinydb.getBoolean("Flashlight")) {
                    try {
                        toggleFlashLight();
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    // Toggle rotation lock
                } else if (tinydb.getBoolean("RotationLock")) {
                    toggleRotationLock(getApplicationContext());
                } else if (tinydb.getBoolean("Toggle_Ringer")){
                // If the permission to toggle Do Not Disturb has not been granted, Ask for it.
                if (!((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
                    // Switching into or out of silent mode needs Do Not Disturb access on Android
                    // N and later, so without it the user is sent to that settings page and the
                    // ringer is left unchanged.
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Toggle ringer
                    AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // The ringer cycles normal, vibrate, silent, then back to normal; each request
                    // moves one step.
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } else {
                        // Unknown ringer mode
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.unknown_ringer_mode), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Reached when the run flag is set but no action flag is true.
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Youhavenotsetupanycommand), Toast.LENGTH_SHORT).show();
            }
            // Reset so the action only runs once
            tinydb.putBoolean("shouldrunaccessibilityservice",false);
            }
    }

    /**
     * Flips ACCELEROMETER_ROTATION between 1 and 0; a missing value reads as 0, so auto-rotate is
     * turned on. Writing system settings needs the WRITE_SETTINGS permission.
     */
    private void toggleRotationLock(Context context) {
        if (android.provider.Settings.System.getInt(
                getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    0);
        } else {
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    1);
        }
    }

    private void launchApp() {
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            // A null intent, such as for an uninstalled or non-launchable package, does nothing;
            // any exception is shown as a long toast.
            Intent i = manager.getLaunchIntentForPackage(tinydb.getString("LaunchApp_packagename"));
            if (i != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            //noinspection UseOfToastInsteadOfSnackbar
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void toggleFlashLight() throws CameraAccessException {
        boolean isFlashAvailable = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!isFlashAvailable) {
            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.Devicedoesnotsupportflashlight), Toast.LENGTH_SHORT).show();
        } else {

            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // Always uses the first camera ID in the list for the torch.
            String cameraId = cameraManager.getCameraIdList()[0];

            // On or off is decided from the stored flag, not from the camera, and the flag is
            // flipped with each toggle.
            if (tinydb.getBoolean("Flashlight_isFlashlightOn")) {
                cameraManager.setTorchMode(cameraId, false);
                tinydb.putBoolean("Flashlight_isFlashlightOn", false);
            } else {
                cameraManager.setTorchMode(cameraId, true);
                tinydb.putBoolean("Flashlight_isFlashlightOn", true);

            }
        }
    }

    /*
     * The function uses the device admin api to lock the screen.
     */
    private void lock() {

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only locks while the screen is on; lockNow throws SecurityException when the app is not
        // a device admin, which leads to the toast and the admin settings page.
        if (powerManager.isScreenOn()) {

            DevicePolicyManager mDevicePolicyManager;

            mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

            // The below line locks the device
            try {
                mDevicePolicyManager.lockNow();
            } catch (SecurityException se) {
                //noinspection UseOfToastInsteadOfSnackbar
                Toast.makeText(this, getResources().getString(R.string.device_admin_desc), Toast.LENGTH_LONG).show();

                // Take the user to the right page to enable device admin
                startActivity(new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        }
    }

    /**
     * Nothing to stop when interrupted.
     */
    @Override
    public void onInterrupt() {
    }

}
