/*
 * Shows six toggle buttons (last used app, lock, back, recents, home, split screen), each backed
 * by a boolean stored in a TinyDB under a fixed key. On creation it first checks whether the app
 * is running as an accessibility service and, if not, opens the accessibility settings. A tap
 * calls Utils.disableAll, flips the tapped button's key and then redraws all labels through
 * setButtons. setButtons is the one place that turns the stored flags into button text, and it
 * runs on creation, after every tap and whenever the fragment becomes visible.
 */
package host.stjin.assistantshortcuts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import host.stjin.assistantshortcuts.Utilities.Permissions;
import host.stjin.assistantshortcuts.Utilities.TinyDB;
import host.stjin.assistantshortcuts.Utilities.Utils;

import java.util.Objects;

public class ButtonFragment extends Fragment {

    /**
     * Created in onCreateView, so setButtons and the click handlers depend on onCreateView having
     * run first.
     */
    private TinyDB tinydb;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_button, container, false);
        // Runs before the view is returned: if the accessibility check fails, a toast is shown and
        // the settings screen is started, but the view is still built.
        doesMeetRequirements();
        tinydb = new TinyDB(getContext(), getContext().getResources().getString(R.string.DB_action));
        setButtons(v);
        setButtonListeners(v);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        View v = getView();
        if (isVisibleToUser && v != null) {
            setButtons(v);
        }
    }


    private void setButtonListeners(View v) {
        setBack(v);
        setLock(v);
        setHome(v);
        setLastUsedApp(v);
        setRecents(v);
        setSplitscreen(v);
    }


    private void doesMeetRequirements() {
        if (!Permissions.amIAccessibilityService(getContext())) {
            Toast.makeText(getContext(), Objects.requireNonNull(getContext()).getResources().getString(R.string.desc_pleaseturnonaccessibilityservice), Toast.LENGTH_SHORT).show();
            Intent myIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // NEW_TASK lets the settings screen start from a non-activity context call; together
            // with CLEAR_TASK it starts in a fresh task, and EXCLUDE_FROM_RECENTS keeps that task
            // out of the recents list.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(myIntent);
        }
    }


    /**
     * Each button shows Enabled when its key reads true and Enable otherwise. For example, if only
     * Lock is stored true, the Lock button shows Enabled and the other five show Enable.
     */
    private void setButtons(View v) {
        MaterialButton lastUsedAppButton = v.findViewById(R.id.Button_LastUsedApp);
        MaterialButton lockButton = v.findViewById(R.id.Button_Lock);
        MaterialButton backButton = v.findViewById(R.id.Button_Back);
        MaterialButton recentsButton = v.findViewById(R.id.Button_Recents);
        MaterialButton homeButton = v.findViewById(R.id.Button_Home);
        MaterialButton splitscreenButton = v.findViewById(R.id.Button_Splitscreen);

        if (tinydb.getBoolean("LastUsedApp")) {
            lastUsedAppButton.setText(R.string.Enabled);
        } else {
            lastUsedAppButton.setText(R.string.Enable);
        }

        if (tinydb.getBoolean("Lock")) {
            lockButton.setText(R.string.Enabled);
        } else {
            lockButton.setText(R.string.Enable);
        }

        if (tinydb.getBoolean("Back")) {
            backButton.setText(R.string.Enabled);
        } else {
            backButton.setText(R.string.Enable);
        }

        if (tinydb.getBoolean("Recents")) {
            recentsButton.setText(R.string.Enabled);
        } else {
            recentsButton.setText(R.string.Enable);
        }

        if (tinydb.getBoolean("Home")) {
            homeButton.setText(R.string.Enabled);
        } else {
            homeButton.setText(R.string.Enable);
        }

        if (tinydb.getBoolean("Splitscreen")) {
            splitscreenButton.setText(R.string.Enabled);
        } else {
            splitscreenButton.setText(R.string.Enable);
        }
    }

    /**
     * Order matters: Utils.disableAll runs before the flag is read, so the toggle acts on the
     * value stored after that call.
     */
    private void setLastUsedApp(View v) {
        MaterialButton lastUsedApp = v.findViewById(R.id.Button_LastUsedApp);
        lastUsedApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.disableAll(getContext());

                // Flips the stored flag: true becomes false and false becomes true.
                if (tinydb.getBoolean("LastUsedApp")) {
                    tinydb.putBoolean("LastUsedApp", false);
                } else {
                    tinydb.putBoolean("LastUsedApp", true);
                }

                // Rewrites all six labels, not only this one, from the view captured when the
                // listener was set.
                setButtons(v);
            }
        });
    }


    /**
     * Same toggle pattern as setLastUsedApp, acting on the Lock key.
     */
    private void setLock(View v) {
        MaterialButton lockButton = v.findViewById(R.id.Button_Lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.disableAll(getContext());

                if (tinydb.getBoolean("Lock")) {
                    tinydb.putBoolean("Lock", false);
                } else {
                    tinydb.putBoolean("Lock", true);
                }

                setButtons(v);
            }
        });
    }

    /**
     * Same toggle pattern as setLastUsedApp, acting on the Back key.
     */
    private void setBack(View v) {
        MaterialButton backButton = v.findViewById(R.id.Button_Back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.disableAll(getContext());

                if (tinydb.getBoolean("Back")) {
                    tinydb.putBoolean("Back", false);
                } else {
                    tinydb.putBoolean("Back", true);
                }

                setButtons(v);
            }
        });
    }

    /**
     * Same toggle pattern as setLastUsedApp, acting on the Recents key.
     */
    private void setRecents(View v) {
        MaterialButton recentsButton = v.findViewById(R.id.Button_Recents);
        recentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.disableAll(getContext());

                if (tinydb.getBoolean("Recents")) {
                    tinydb.putBoolean("Recents", false);

                } else {
                    tinydb.putBoolean("Recents", true);

                }

                setButtons(v);
            }
        });
    }

    /**
     * Same toggle pattern as setLastUsedApp, acting on the Home key.
     */
    private void setHome(View v) {
        MaterialButton homeButton = v.findViewById(R.id.Button_Home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.disableAll(getContext());

                if (tinydb.getBoolean("Home")) {
                    tinydb.putBoolean("Home", false);
                } else {
                    tinydb.putBoolean("Home", true);
                }

                setButtons(v);
            }
        });

    }

    /**
     * Same toggle pattern as setLastUsedApp, acting on the Splitscreen key; this key is also read
     * by setButtons for the split-screen label.
     */
    private void setSplitscreen(View v) {
        MaterialButton splitscreenButton = v.findViewById(R.id.Button_Splitscreen);
        splitscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.disableAll(getContext());

                if (tinydb.getBoolean("Splitscreen")) {
                    tinydb.putBoolean("Splitscreen", false);

                } else {
                    tinydb.putBoolean("Splitscreen", true);

                }

                // The captured fragment view is used to refresh the labels, so they stay in step
                // with the flags after each tap.
                setButtons(v);
            }
        });

    }


}
