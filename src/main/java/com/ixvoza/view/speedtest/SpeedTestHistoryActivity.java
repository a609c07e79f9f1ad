/*
 * Lists stored speed-test results, lets the user sort them by date, network, download, upload or
 * ping, and deletes checked entries. sortBy reads the results from the ErrorReporter singleton,
 * orders them and refills the adapter. The chosen mode is saved, so onResume reapplies it.
 * deleteSelected writes the adapter's remaining items back into that same store, so the list and
 * the store match. checkedCount and the delete controls are reset together whenever the list is
 * rebuilt.
 */
package com.ixvoza.view.speedtest;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.speedtest.SpeedTestResult;
import com.tm.monitoring.ErrorReporter;
import com.tm.sorting.SpeedTestComparator;
import com.ixvoza.view.DrawableResources;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.toolbar.ToolbarHelper;
import com.ixvoza.view.util.SpeedTestSettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class SpeedTestHistoryActivity extends ListActivity {
    TextView deleteText;
    ImageView deleteIcon;
    ArrayList entries;
    ErrorReporter monitor;
    HistoryAdapter adapter;
    View.OnClickListener clickListener;
    /**
     * Counts the checked entries. It is set back to 0, together with disableDeleteButtons,
     * wherever the list is refilled or trimmed.
     */
    public int checkedCount = 0;

    public void onClickGoBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_speedtest_history);
        monitor = ErrorReporter.getInstance();
        clickListener = new HistoryButtonListener(this);
        deleteIcon = (ImageView) findViewById(IdResources.ic_delete);
        deleteText = (TextView) findViewById(IdResources.vf_history_delete);
        // The delete controls start inactive, since nothing is checked yet.
        disableDeleteButtons();
        checkedCount = 0;
        ListView listView = getListView();
        adapter = new HistoryAdapter(getApplicationContext(), LayoutIds.elem_speedtest_history_entry, this);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        // post queues HistoryRefreshTask on the UI thread, so it runs after onCreate has returned
        // and the list view is attached.
        listView.post(new HistoryRefreshTask(this));
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
        listView.setItemsCanFocus(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToolbarHelper toolbarHelper = new ToolbarHelper(this);
        toolbarHelper.setSelectedItem(ToolbarHelper.SPEED);
        toolbarHelper.setTitle(StringIds.vodafone_footer_item_speedtest);
        checkedCount = 0;
        disableDeleteButtons();
        // onResume reloads from the store on every visit, so results added or removed elsewhere
        // show up, in the last saved sort order.
        sortBy(SpeedTestSettingsStore.getSortMode());
    }

    /**
     * The sort-header click handlers map to modes 0 to 4: date, network, download, upload and
     * ping.
     */
    public void sortDate(View nothing) {
        sortBy(0);
    }

    public void sortNetwork(View nothing) {
        sortBy(1);
    }

    public void sortDownload(View nothing) {
        sortBy(2);
    }

    public void sortUpload(View nothing) {
        sortBy(3);
    }

    public void sortPing(View nothing) {
        sortBy(4);
    }

    final void deleteSelected() {
        // Collects the unchecked entries. For example, with five entries of which two are checked,
        // three survive.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < adapter.getCount(); i++) {
            SpeedTestResult speedTestResult = (SpeedTestResult) adapter.getItem(i);
            if (!speedTestResult.isChecked()) {
                arrayList.add(adapter.getItem(i));
            }
        }
        // The adapter is emptied and refilled from the survivors, rather than having items removed
        // while the loop indexes over it.
        adapter.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            adapter.add(arrayList.get(i));
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        // The store is cleared and rebuilt from the adapter, so the deletion also reaches the
        // ErrorReporter results.
        monitor.clearSpeedTestResults();
        for (int i = 0; i < adapter.getCount(); i++) {
            monitor.addSpeedTestResult((SpeedTestResult) adapter.getItem(i));
        }
        checkedCount = 0;
        disableDeleteButtons();
    }

    final void sortBy(int sortBy) {
        // The mode is saved first, so onResume reapplies it.
        SpeedTestSettingsStore.setSortMode(sortBy);
        SpeedTestResult[] stDatas = ErrorReporter.getInstance().getSpeedTestResults();
        List results = new ArrayList();
        // With no stored results, entries stays empty and the adapter is cleared, so results
        // removed elsewhere leave the list.
        if (stDatas.length != 0) {
            // The length check matters because PriorityQueue rejects an initial capacity of 0.
            // Entries leave the queue in comparator order only through remove, not through
            // iteration, which is why the drain loop is used. For example, three results take
            // three remove calls, yielding them from first to last as SpeedTestComparator orders
            // them for this mode.
            final PriorityQueue priorityQueue = new PriorityQueue(stDatas.length, new SpeedTestComparator(sortBy));
            for (int i = 0; i < stDatas.length; i++) {
                priorityQueue.add(stDatas[i]);
            }
            results = new ArrayList();
            while (priorityQueue.size() != 0) {
                results.add(priorityQueue.remove());
            }
        }

        entries = (ArrayList) results;
        if (entries != null) {
            checkedCount = 0;
            disableDeleteButtons();
            adapter.clear();
            // Notifications are off during the adds, so the list redraws once, at
            // notifyDataSetChanged below, instead of once per item.
            adapter.setNotifyOnChange(false);
            for (int i = 0; i < entries.size(); i++) {
                adapter.add(entries.get(i));
            }
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    // Asks the user to confirm deleting the selected history entries.
    static void showDeleteConfirmDialog(SpeedTestHistoryActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(LayoutIds.dialog_speed_warning,
                (ViewGroup) activity.findViewById(IdResources.layout_root));
        AlertDialog dialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog without extra padding around it.
        dialog.setView(layout, 0, 0, 0, 0);
        TextView messageText = (TextView) layout.findViewById(IdResources.txt_1);
        messageText.setText(activity.getApplicationContext().getString(StringIds.vodafone_history_delete_confirm));
        // Each of the three buttons gets a listener holding the activity, that button and this
        // dialog.
        Button okButton = (Button) layout.findViewById(IdResources.button_ok);
        okButton.setOnClickListener(new DontAskAgainNoListener(activity, okButton, dialog));
        Button doNotAskAgainButton = (Button) layout.findViewById(IdResources.button_do_not_ask_again);
        doNotAskAgainButton.setOnClickListener(new DontAskAgainYesListener(activity, doNotAskAgainButton, dialog));
        Button cancelButton = (Button) layout.findViewById(IdResources.button_cancel);
        cancelButton.setOnClickListener(new DialogDismissListener(activity, cancelButton, dialog));
        dialog.show();
    }

    public final void disableDeleteButtons() {
        // Removing the listeners makes the icon and text inert, not only grey. Whatever enables
        // deletion again must attach listeners again.
        deleteIcon.setOnClickListener(null);
        deleteIcon.setImageResource(DrawableResources.ic_delete_inactive);
        deleteText.setOnClickListener(null);
        int color = Color.parseColor("#cdcbcc");
        deleteText.setTextColor(color);
    }

}
