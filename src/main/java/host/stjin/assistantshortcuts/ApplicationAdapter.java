/*
 * Backs a list of installed apps, showing each row's label, package name and icon through the
 * PackageManager and reusing recycled rows when the list provides them.
 */
package host.stjin.assistantshortcuts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {

    private final Context context;
    /**
     * Kept alongside the copy given to super because getView and getItem read this list directly.
     */
    private final List<ApplicationInfo> appsList;
    private final PackageManager packageManager;

    ApplicationAdapter(Context context, List<ApplicationInfo> appsList) {
        super(context, R.layout.snippet_list_row, appsList);

        this.context = context;
        this.appsList = appsList;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position; no stable IDs are offered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Inflates only when there is no recycled row; inflating with a null parent drops the
        // root's layout parameters from the XML.
        if (null == view) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.snippet_list_row, null);
        }

        ApplicationInfo data = appsList.get(position);
        if (null != data) {
            TextView appName = view.findViewById(R.id.app_name);
            TextView packageName = view.findViewById(R.id.app_package);
            ImageView iconView = view.findViewById(R.id.app_icon);

            // Label and icon are loaded on every bind, on the UI thread.
            appName.setText(data.loadLabel(packageManager));
            packageName.setText(data.packageName);
            iconView.setImageDrawable(data.loadIcon(packageManager));
        }
        return view;
    }

}
