/*
 * Shows the supporter-only black mode toggle, whose label follows the black_mode flag in the
 * DB_supporter store. A tap flips the flag and relaunches MainActivity, which reads black_mode
 * before inflating in order to pick its theme.
 */
package host.stjin.assistantshortcuts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

public class SupporterFragment extends Fragment {

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_supporter, container, false);
        setBlackModeCard(v);
        return v;
    }

    private void setBlackModeCard(View v) {
        MaterialButton button = v.findViewById(R.id.Button_ToggleBlackMode);

        // Built while onCreateView runs, when the fragment is attached and getContext returns its
        // host.
        final TinyDB tinyDB = new TinyDB(getContext(), getContext().getResources().getString(R.string.DB_supporter));

        if (tinyDB.getBoolean("black_mode")) {
            button.setText(R.string.Enabled);
        } else {
            button.setText(R.string.Enable);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is not repainted here, because the relaunched activity rebuilds this
                // fragment from the stored value.
                if (tinyDB.getBoolean("black_mode")) {
                    tinyDB.putBoolean("black_mode", false);
                } else {
                    tinyDB.putBoolean("black_mode", true);
                }
                // Restart MainActivity so the theme is applied
                Intent i = new Intent(getContext(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK discards the current task, so the MainActivity with the
                // previous theme does not stay on the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }
}
