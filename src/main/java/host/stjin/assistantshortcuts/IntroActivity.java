/*
 * Chooses between the intro screen and MainActivity using the "alreadylaunchedbefore" flag in the
 * general TinyDB store. When the flag is set it forwards at once without inflating a layout.
 * Otherwise it shows the intro and sets the flag only when the done button is tapped, so leaving
 * the intro any other way shows it again on the next launch.
 */
package host.stjin.assistantshortcuts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

/**
 * The launcher. On first launch it shows how to set the app up; later launches go straight to
 * MainActivity.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TinyDB generalsettings = new TinyDB(getApplicationContext(), getApplicationContext().getResources().getString(R.string.DB_general));
        if (generalsettings.getBoolean("alreadylaunchedbefore")) {
            startMainActivity();
            return;
        }

        setContentView(R.layout.activity_intro);
        findViewById(R.id.Button_IntroDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generalsettings.putBoolean("alreadylaunchedbefore", true);
                startMainActivity();
            }
        });
    }

    private void startMainActivity() {
        startActivity(new Intent(IntroActivity.this, MainActivity.class));
        // Finishing takes the intro off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
