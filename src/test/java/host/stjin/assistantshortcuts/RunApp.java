/*
 * Walks the launch path under Robolectric and prints what it finds. It prints the intro screen's
 * view tree, then MainActivity's title, the navigation items with the checked one marked, and the
 * current page's view tree. It taps the intro's done button, so MainActivity is built from the
 * same intent the intro started.
 */
package host.stjin.assistantshortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does the host's part: launches the launcher activity as Android would, follows the app to
 *  MainActivity and prints what the screen shows. Not part of the suite; run: mvn -q test -Dtest=RunApp */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        System.out.println("== " + intro.getClass().getSimpleName());
        dump(intro.findViewById(android.R.id.content), 1);
        intro.findViewById(R.id.Button_IntroDone).performClick();

        Intent next = shadowOf(intro).getNextStartedActivity();
        // Building from the started intent keeps any extras or flags the intro set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.Main_Viewpager);
        Menu items = ((BottomNavigationView) main.findViewById(R.id.Bottom_Navigation)).getMenu();
        System.out.println("== " + main.getClass().getSimpleName() + " \"" + main.getSupportActionBar().getTitle() + "\"");
        for (int i = 0; i < items.size(); i++) {
            System.out.println("  navigation item: " + items.getItem(i).getTitle() + (items.getItem(i).isChecked() ? " (checked)" : ""));
        }
        System.out.println("  page " + pager.getCurrentItem() + ":");
        // Takes the pager child at the current index as the page that is shown.
        dump(pager.getChildAt(pager.getCurrentItem()), 2);
    }

    /**
     * Prints one line per view, indented two spaces per level of depth, with TextView text in
     * quotes and a hidden marker for any view that is not VISIBLE, then recurses into the children
     * one level deeper; for example, a hidden TextView at depth 2 prints as four spaces, TextView,
     * its quoted text and (hidden).
     */
    private static void dump(View v, int depth) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < depth; i++) s.append("  ");
        s.append(v.getClass().getSimpleName());
        if (v instanceof TextView) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) s.append(" (hidden)");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
    }
}
