/*
 * Shows a fixed list of radio stations from `radios` and keeps each row in step with
 * `RadioService`'s playback state. `afterViews` installs the adapter, with an optional header, and
 * paints the rows from the service's static `currentStatus` and `currentUrl`. A click marks the
 * tapped row at once and sends `ACTION_PLAY` or `ACTION_STOP` to the service. Each broadcast with
 * `RadioService.INTENT_ACTION` then rebuilds every row through `refreshDataState`, so the
 * service's report replaces the state set by the click.
 */
package fr.zenberel.modules.radio.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.radio.R;
import fr.zenberel.modules.radio.core.model.Radio;
import fr.zenberel.modules.radio.core.model.RadioItem;
import fr.zenberel.modules.radio.service.RadioService;
import fr.zenberel.modules.radio.ui.adapter.RadioAdapter;

import java.util.ArrayList;

public class RadioListFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<RadioItem> {

    /**
     * Filled from the `radios` argument by `RadioListFragment_`; `createItems` iterates it, so it
     * must be non-null before `afterViews` runs.
     */
    ArrayList<Radio> radios;

    String headerText;

    private final RadioAdapter adapter = new RadioAdapter();

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.module_radio_title));
    }

    @Override
    protected void afterViews() {
        Activity activity = getActivity();
        if (StringUtils.hasLength(headerText)) {
            // Inflated against `recyclerView` for layout params but not attached, because the
            // adapter places the header as its first row.
            View header = activity.getLayoutInflater().inflate(R.layout.radio_list_header, recyclerView, false);
            ((TextView) header.findViewById(R.id.text)).setText(headerText);
            adapter.addHeader(header);
        }
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        // Reads the service's last known state, so a stream already playing is shown without
        // waiting for the next broadcast.
        refreshDataState(RadioService.currentStatus, RadioService.currentUrl);
        // The list is fixed and `load` does nothing, so pull-to-refresh is turned off.
        setEnabledSwipeRefreshLayout(false);
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    /**
     * Builds fresh items with both flags false on every call, so a refresh takes its state only
     * from the status and URL passed in.
     */
    private ArrayList<RadioItem> createItems() {
        ArrayList<RadioItem> items = new ArrayList<>();
        for (Radio r : radios) {
            items.add(new RadioItem(r.getTitle().get(), r.getUrl().get(), false));
        }
        return items;
    }

    @Override
    protected void load(int page) {
        // nothing to do here
    }

    /**
     * Example: with `STATUS_PLAYING` and a URL equal to the second radio's, only that row gets
     * `isPlaying`; with `STATUS_LOADING` it gets `isLoading` instead; with any other status, or a
     * null URL, every row stays idle.
     */
    private void refreshDataState(int status, String url) {
        ArrayList<RadioItem> items = createItems();
        for (RadioItem item : items) {
            item.setIsPlaying(false);
            item.setIsLoading(false);
            if (url != null && url.equals(item.getUrl())) {
                if (status == RadioService.STATUS_PLAYING) {
                    item.setIsPlaying(true);
                } else if (status == RadioService.STATUS_LOADING) {
                    item.setIsLoading(true);
                }
            }
        }
        adapter.replaceAll(items);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(RadioService.INTENT_ACTION);
        receiver = new ServiceUpdateReceiver();
        // Registered in onStart and unregistered in onStop, so the rows follow the service while
        // the list is visible.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Any exception from unregistering, such as for a receiver that is not registered, is
            // swallowed so `onStop` completes.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    private BroadcastReceiver receiver;

    @Override
    public void onItemClick(int position, RadioItem item) {
        if (item != null) {
            // Captured before the loop below clears the flags, because it decides both the new row
            // state and the action sent.
            boolean isPlaying = item.isPlaying();
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                RadioItem radioItem = adapter.getItem(i);
                if (radioItem == null) continue; // the header row
                radioItem.setIsLoading(false);
                radioItem.setIsPlaying(false);
            }
            // An idle row becomes both loading and playing; a playing row is left off. The next
            // service broadcast overwrites these guesses.
            item.setIsLoading(!isPlaying);
            item.setIsPlaying(!isPlaying);
            adapter.notifyDataSetChanged();

            Intent i = new Intent(getActivity(), RadioService.class);
            // Both actions carry the row's URL and title.
            i.setAction(isPlaying ? RadioService.ACTION_STOP : RadioService.ACTION_PLAY);
            i.putExtra(RadioService.EXTRA_URL, item.getUrl());
            i.putExtra(RadioService.EXTRA_TITLE, item.getTitle());
            getActivity().startService(i);
        }
    }

    private class ServiceUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as 0, and a missing URL as null, which leaves every row idle.
            int status = intent.getIntExtra(RadioService.EXTRA_STATUS, 0);
            String url = intent.getStringExtra(RadioService.EXTRA_URL);
            refreshDataState(status, url);
            // The rows are rebuilt first, then a short no-network toast is shown.
            if (status == RadioService.STATUS_ERROR) {
                Toast.makeText(getActivity(), R.string.lp_common_no_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
