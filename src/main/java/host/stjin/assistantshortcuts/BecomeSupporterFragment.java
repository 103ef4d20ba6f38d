/*
 * Shows the static become-supporter layout, with no logic or state of its own.
 */
package host.stjin.assistantshortcuts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BecomeSupporterFragment extends Fragment {


    public BecomeSupporterFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_become_supporter, container, false);
    }

}
