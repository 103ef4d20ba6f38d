/*
 * Lists the installed apps that have a launch intent and lets the user pick one as the launch-app
 * shortcut. An AsyncTask loads the list in the background behind a progress dialog, filters it,
 * and sets the adapter on the UI thread. Tapping a row calls Utils.disableAll, sets the LaunchApp
 * flag and stores the package name in the action database, where AccessService reads it.
 */
package host.stjin.assistantshortcuts;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.snackbar.Snackbar;

import host.stjin.assistantshortcuts.Utilities.SnackbarHelper;
import host.stjin.assistantshortcuts.Utilities.TinyDB;
import host.stjin.assistantshortcuts.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppsFragment extends ListFragment {

    private PackageManager packageManager = null;
    private List<ApplicationInfo> applist = null;
    private ApplicationAdapter listadapter = null;
    private LoadApplications loadApplications = null;

    public AppsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_apps, container, false);

        // Must be set before the task runs, since doInBackground and checkForLaunchIntent both use
        // it.
        packageManager = Objects.requireNonNull(getActivity()).getPackageManager();
        loadApplications = new LoadApplications();
        loadApplications.execute();


        return view;
    }

    @Override
    public void onDestroyView() {
        // A load still running is dropped with its dialog; onCreateView starts a new one.
        loadApplications.cancel(true);
        loadApplications.progress.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Indexing applist matches the rows because the adapter is built on the same list.
        ApplicationInfo appData = applist.get(position);
        Snackbar snackbar = Snackbar.make(Objects.requireNonNull(getActivity()).findViewById(R.id.activity_main), appData.packageName + " " + Objects.requireNonNull(getContext()).getResources().getString(R.string.hasbeensetaslaunchapp), Snackbar.LENGTH_SHORT);
        SnackbarHelper.configSnackbar(getContext(), snackbar);
        snackbar.show();

        // Set LaunchApp variable
        TinyDB tinydb = new TinyDB(getContext(), getContext().getResources().getString(R.string.DB_action));
        // LaunchApp is written after disableAll; AccessService runs only the first true flag in
        // its chain, so a flag left set ahead of LaunchApp there would win.
        Utils.disableAll(getContext());
        tinydb.putBoolean("LaunchApp", true);
        tinydb.putString("LaunchApp_packagename", appData.packageName);
    }

    /**
     * Keeps only apps that can be launched; an app whose lookup throws is logged and left out
     * instead of stopping the scan.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        for (ApplicationInfo info : list) {
            try {
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                    appList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appList;
    }

    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the adapter built here is attached only in onPostExecute.
            applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            listadapter = new ApplicationAdapter(getContext(), applist);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setListAdapter(listadapter);
            progress.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the background work starts; onDestroyView also dismisses
            // it if the view goes away first.
            progress = ProgressDialog.show(getContext(), null, getContext().getResources().getString(R.string.loadingappinfo));
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
