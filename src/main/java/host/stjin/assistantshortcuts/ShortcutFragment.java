/*
 * Shows one Enable/Enabled button per assistant action and a screenshot-delay switch, each backed
 * by a boolean in the DB_action TinyDB store. onCreateView first sends the user to accessibility
 * settings if the app's service is off, then opens the store, paints the labels and wires the
 * listeners. Each button tap calls Utils.disableAll, flips its own key and repaints every label.
 * The labels are also repainted whenever this page becomes visible.
 */
package host.stjin.assistantshortcuts;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import host.stjin.assistantshortcuts.Utilities.Permissions;
import host.stjin.assistantshortcuts.Utilities.TinyDB;
import host.stjin.assistantshortcuts.Utilities.Utils;

import java.util.Objects;

public class ShortcutFragment extends Fragment {

    /**
     * Opened in onCreateView and shared by every listener, so it is null until the view has been
     * built.
     */
    private TinyDB tinydb;

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shortcut, container, false);
        // Only prompts the user and does not stop the view from being built. It runs before tinydb
        // is opened and does not use it.
        doesMeetRequirements();
        tinydb = new TinyDB(Objects.requireNonNull(getContext()), getContext().getResources().getString(R.string.DB_action));
        // setButtons reads tinydb, so the store must be opened on the line above first.
        setButtons(v);
        setSwitch(v);
        setButtonListeners(v);
        setSwitchListener(v);
        return v;
    }

    /**
     * Sets only the initial state. setSwitchListener is attached afterwards, so this setChecked is
     * not written back to the store.
     */
    private void setSwitch(View v) {
        Switch switch_screenshotdelay = v.findViewById(R.id.Switch_Screenshot_Delay);
        switch_screenshotdelay.setChecked(tinydb.getBoolean("Screenshot_Delay"));
    }

    private void setSwitchListener(View v) {
        Switch switch_screenshotdelay = v.findViewById(R.id.Switch_Screenshot_Delay);
        switch_screenshotdelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores each change at once under the Screenshot_Delay key.
                tinydb.putBoolean("Screenshot_Delay", isChecked);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager keeps off-screen pages alive, so labels may be stale after other tabs change
        // the store. getView is null until onCreateView has run, and by then tinydb is set.
        if (isVisibleToUser && getView() != null) {
            setButtons(getView());
        }
    }

    private void setButtonListeners(View v) {
        setNotifications(v);
        setQuicksettings(v);
        setScreenshot(v);
        setFlashlight(v);
        setRotationLock(v);
        setToggleRinger(v);
    }

    private void doesMeetRequirements() {
        if (!Permissions.amIAccessibilityService(getContext())) {
            // Accessibility service is not enabled, please enable it
            Toast.makeText(getContext(), Objects.requireNonNull(getContext()).getResources().getString(R.string.desc_pleaseturnonaccessibilityservice), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // NEW_TASK is needed to start the settings screen from the fragment's context, and
            // CLEAR_TASK opens that screen in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

    }

    /**
     * Repaints each button from its key: a stored true shows Enabled, and false shows Enable. The
     * notifications button reads the NotificationHelper key.
     */
    private void setButtons(View v) {
        MaterialButton btn_notifications = v.findViewById(R.id.Button_Notifications);
        MaterialButton btn_quicksettings = v.findViewById(R.id.Button_Quicksettings);
        MaterialButton btn_screenshot = v.findViewById(R.id.Button_Screenshot);
        MaterialButton btn_flashlight = v.findViewById(R.id.Button_Flashlight);
        MaterialButton btn_rotationlock = v.findViewById(R.id.Button_RotationLock);
        MaterialButton btn_toggleringer = v.findViewById(R.id.Button_ToggleRinger);

        if (tinydb.getBoolean("NotificationHelper")) {
            btn_notifications.setText(R.string.Enabled);
        } else {
            btn_notifications.setText(R.string.Enable);
        }
        if (tinydb.getBoolean("Quicksettings")) {
            btn_quicksettings.setText(R.string.Enabled);
        } else {
            btn_quicksettings.setText(R.string.Enable);
        }
        if (tinydb.getBoolean("Screenshot")) {
            btn_screenshot.setText(R.string.Enabled);
        } else {
            btn_screenshot.setText(R.string.Enable);
        }

        if (tinydb.getBoolean("Flashlight")) {
            btn_flashlight.setText(R.string.Enabled);
        } else {
            btn_flashlight.setText(R.string.Enable);
        }
        if (tinydb.getBoolean("RotationLock")) {
            btn_rotationlock.setText(R.string.Enabled);
        } else {
            btn_rotationlock.setText(R.string.Enable);
        }
        if (tinydb.getBoolean("Toggle_Ringer")) {
            btn_toggleringer.setText(R.string.Enabled);
        } else {
            btn_toggleringer.setText(R.string.Enable);
        }

    }

    private void setNotifications(final View v) {
        final MaterialButton btn = v.findViewById(R.id.Button_Notifications);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable all other actions
                Utils.disableAll(getContext());
                // The key is read after Utils.disableAll has run, so the tap flips whatever value
                // that call leaves. Example: if disableAll leaves NotificationHelper false, the
                // tap stores true and the label becomes Enabled.
                if (tinydb.getBoolean("NotificationHelper")) {
                    tinydb.putBoolean("NotificationHelper", false);
                } else {
                    tinydb.putBoolean("NotificationHelper", true);
                }
                setButtons(v);
            }
        });
    }

    private void setQuicksettings(final View v) {
        final MaterialButton btn = v.findViewById(R.id.Button_Quicksettings);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable all other actions
                Utils.disableAll(getContext());
                // Same flip as for notifications, on the Quicksettings key.
                if (tinydb.getBoolean("Quicksettings")) {
                    tinydb.putBoolean("Quicksettings", false);
                } else {
                    tinydb.putBoolean("Quicksettings", true);
                }
                setButtons(v);

            }
        });
    }

    private void setScreenshot(final View v) {
        final MaterialButton btn = v.findViewById(R.id.Button_Screenshot);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable all other actions
                Utils.disableAll(getContext());
                // Same flip as for notifications, on the Screenshot key.
                if (tinydb.getBoolean("Screenshot")) {
                    tinydb.putBoolean("Screenshot", false);
                } else {
                    tinydb.putBoolean("Screenshot", true);
                }
                setButtons(v);

            }
        });
    }

    private void setFlashlight(final View v) {
        final MaterialButton btn = v.findViewById(R.id.Button_Flashlight);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable all other actions
                Utils.disableAll(getContext());
                // Same flip as for notifications, on the Flashlight key.
                if (tinydb.getBoolean("Flashlight")) {
                    tinydb.putBoolean("Flashlight", false);
                } else {
                    tinydb.putBoolean("Flashlight", true);
                }
                setButtons(v);

            }
        });
    }

    private void setRotationLock(final View v) {
        final MaterialButton btn = v.findViewById(R.id.Button_RotationLock);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable all other actions
                Utils.disableAll(getContext());

                // Requires write settings permission
                if (tinydb.getBoolean("RotationLock")) {
                    tinydb.putBoolean("RotationLock", false);
                } else {
                    // This branch is only reached when the key is false. Without write settings
                    // permission the key stays false, and the label still reads Enable after the
                    // repaint.
                    if (Permissions.doIHaveWritePermissions(getActivity())) {
                        tinydb.putBoolean("RotationLock", true);
                    }

                }
                setButtons(v);

            }
        });
    }

    private void setToggleRinger(final View v) {
        final MaterialButton btn = v.findViewById(R.id.Button_ToggleRinger);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable all other actions
                Utils.disableAll(getContext());
                // Same flip as for notifications, on the Toggle_Ringer key.
                if (tinydb.getBoolean("Toggle_Ringer")) {
                    tinydb.putBoolean("Toggle_Ringer", false);
                } else {
                    tinydb.putBoolean("Toggle_Ringer", true);
                }
                setButtons(v);

            }
        });
    }
}
