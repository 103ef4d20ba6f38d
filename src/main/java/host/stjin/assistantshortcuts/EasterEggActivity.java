/*
 * Shows the easter egg layout; AboutTest reaches it through the easter egg notification's intent
 * and checks that its content appears.
 */
package host.stjin.assistantshortcuts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the easter egg notification.
 */
public class EasterEggActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easter_egg);
    }
}
