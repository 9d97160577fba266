/*
 * Shows a panel's WiFi status, SSID and password in a three-row list, with one button that
 * enables, disables or connects WiFi, or retries a failed status read. Requests go through
 * Retrofit. Those that return a process token pass it to ActionUtils with the panel id, and the
 * receiver registered in onResume reacts to panel_setup broadcasts by action type, either
 * re-reading the status or switching to retry mode. The rows are Observables whose changes are
 * relayed to the list adapter, and typing in an input row is written back to its model by a
 * per-holder TextWatcher. setBusy, setRetry and the status callbacks all use the row items that
 * afterBindViews creates, so they depend on it having run.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.data.model.WifiStatusResponse;
import com.vellenex.visonicalerts.module.functional.util.func.Consumer;
import com.vellenex.visonicalerts.module.functional.util.func.Optional;
import com.vellenex.visonicalerts.module.functional.util.func.Try;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.RetrofitUtils;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WiFiSetupFragment extends BaseFunctionalFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wifi_setup;
    }

    @BindView(R.id.default_recycler_view)
    RecyclerView wifiSettingsList;

    @BindView(R.id.done_text)
    TextView doneButton;

    /**
     * Row models in display order: status at index 0, SSID at 1 and password at 2. The adapter,
     * the text watchers and notifyItemChanged all index into this same list.
     */
    private List<WifiItem> wifiSettingsModel;
    private WifiSettingsListAdapter settingsListAdapter;

    WifiStatusItem wifiStatusItem;
    WifiSettingItem ssidItem;
    private WifiSettingItem passwordItem;

    private VellenexService vellenexService;
    private BroadcastReceiver busReceiver;
    private IntentFilter busFilter;
    /**
     * Last WiFi state read from the server. It decides whether the button disables WiFi or tries
     * to enable or connect it.
     */
    boolean isWiFiEnabled;
    String ssidOnServer;
    /**
     * Set by setRetry and cleared only by a successful read in fetchAndShowWiFiStatus.
     */
    private boolean needsRetry;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An intent whose categories are not all in this filter is not matched. The receiver
        // additionally requires panel_setup itself.
        busFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        busFilter.addCategory("panel_setup");
        vellenexService = BaseDataManager.initVellenexService(mLoginPrefs);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override public void onResume()
    {
        super.onResume();
        // A new receiver is built on each resume and unregistered in onPause, so results are
        // handled only while the fragment is resumed.
        busReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.hasCategory("panel_setup")) {
                    final Bundle actionResult = intent.getBundleExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
                    String actionType = intent.getStringExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
                    // The broadcast must carry the ACTION_RESULT bundle, because getString is
                    // called on it directly.
                    String processStatus = actionResult.getString("processStatus");

                    com.vellenex.visonicalerts.data.databasemodel.Process.Status status =
                            com.vellenex.visonicalerts.data.databasemodel.Process.Status.fromString(processStatus);
                    // Server, network and unknown statuses raise a toast for every action type,
                    // before the action-specific handling below.
                    status
                            .onServerError(s -> showErrorMessage(R.string.server_error))
                            .onNetworkError(s -> showErrorMessage(R.string.no_internet_access))
                            .onUnknown(s -> showErrorMessage(R.string.unknown));

                    // A successful status process leads to the actual read. A failed one puts the
                    // button into retry mode.
                    if ("start_get_wifi_status".equals(actionType)) {
                        status
                                .onSucceeded(string -> fetchAndShowWiFiStatus(string))
                                .onFailure(s->{
                                    setRetry();
                                    showErrorMessage(R.string.cant_get_wifi_status);
                                });
                    }

                    // Enable and connect share handling. On success the status is re-read so the
                    // rows and button show the new state. On failure the next tap asks for the
                    // status again.
                    if ("enable_wifi".equals(actionType) || "connect_wifi".equals(actionType)) {
                        status
                                .onSucceeded(string -> fetchAndShowWiFiStatus(string))
                                .onFailure(s-> {
                                    setRetry();
                                    showErrorMessage(R.string.cant_enable_wifi);
                                });
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(busReceiver, busFilter);

        // onPanelConnectionStateChanged below reacts to the connection state, either by starting a
        // status read or by showing that the panel is not connected.
        dispatchPanelConnectionStateRequest();
    }

    /**
     * Once needsRetry is set, a tap on the button asks for the status again instead of enabling or
     * connecting, until a status read succeeds. The status shows "unknown" and both inputs stay
     * locked until then.
     */
    final void setRetry() {
        // setBusy(false) enables the button but also unlocks both inputs, so they are locked again
        // after it rather than before.
        setBusy(false);
        doneButton.setText(R.string.retry);
        needsRetry = true;
        wifiStatusItem.updateText(getString(R.string.unknown));
        ssidItem.setLockedAndUpdate(true);
        passwordItem.setLockedAndUpdate(true);
    }

    @Override
    protected void onPanelConnectionStateChanged(boolean isConnected){
        // The form stays busy while the panel is disconnected. When connected, it is unlocked here
        // and then made busy again by startGetWifiStatus until the read finishes.
        setBusy(!isConnected);
        if (isConnected) {
            doneButton.setText(R.string.loading);
            startGetWifiStatus();
        } else {
            doneButton.setText(R.string.panel_not_connected_message);
        }
    }
    
    /**
     * Toggles the whole form. While busy, the button is disabled and blinks, and both input rows
     * are locked; each lock change notifies the adapter, which rebinds those rows with disabled
     * fields.
     */
    final void setBusy(boolean isBusy) {
        doneButton.setEnabled(!isBusy);
        UiUtils.animateBlinkView(doneButton, isBusy);
        ssidItem.setLockedAndUpdate(isBusy);
        passwordItem.setLockedAndUpdate(isBusy);
    }

    private void startGetWifiStatus() {
        setBusy(true);
        // If a status process for this panel is already running, no request is sent. The form
        // stays busy until the receiver's start_get_wifi_status handling clears it.
        if(!ActionUtils.isActionInProgress("start_get_wifi_status", mLoginPrefs.getPanelId())) {
            vellenexService.startGetWifiStatus().enqueue(new Callback<ProcessTokenResponse>() {
                @Override
                public void onResponse(Call<ProcessTokenResponse> call, Response<ProcessTokenResponse> response) {
                    if (response.isSuccessful()) {
                        // The token is posted for the receiver's start_get_wifi_status branch, so
                        // the status itself is not read in this callback.
                        ActionUtils.postStartGetWiFiStatusAction(mLoginPrefs.getPanelId(), response.body().getProcessToken());
                    } else {
                        // The server's error text is toasted when the error body parses; otherwise
                        // a generic server error is shown. Either way the form enters retry mode.
                        Try.ofFailable(() -> RetrofitUtils.parseErrorMessage(response.errorBody()))
                                .onSuccess(s -> Toast.makeText(WiFiSetupFragment.this.getActivity(), s, Toast.LENGTH_LONG).show())
                                .onFailure(throwable -> showErrorMessage(R.string.server_error));
                        setRetry();
                    }
                }

                @Override
                public void onFailure(Call<ProcessTokenResponse> call, Throwable t) {
                    // A transport failure gets the generic server-error toast and also enters
                    // retry mode.
                    Toast.makeText(WiFiSetupFragment.this.getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    setRetry();
                }
            });
        }
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public boolean isTopPanelEnabled() {
        return false;
    }

    /**
     * Reads the status after a status, enable or connect process succeeds and copies it into the
     * rows and the button. The button label offers the opposite of the current state, for example
     * "disable" when enabled.
     */
    final void fetchAndShowWiFiStatus(String token) {
        vellenexService.getWiFiStatus().enqueue(new Callback<WifiStatusResponse>() {
            @Override
            public void onResponse(Call<WifiStatusResponse> call, Response<WifiStatusResponse> response) {
                if (response.isSuccessful()) {
                    WifiStatusResponse wifiStatusResponse = response.body();
                    isWiFiEnabled = wifiStatusResponse.isEnabled();
                    wifiStatusItem.updateText(getString(isWiFiEnabled ? R.string.enabled : R.string.disabled));
                    ssidOnServer = wifiStatusResponse.getSsid();
                    ssidItem.updateText(ssidOnServer);
                    doneButton.setText(isWiFiEnabled ? R.string.disable : R.string.enable);
                    // Only a successful read leaves retry mode. An error response or network
                    // failure leaves needsRetry unchanged.
                    needsRetry = false;
                } else {
                    Try.ofFailable(()-> RetrofitUtils.parseErrorMessage(response.errorBody()))
                            .onSuccess(s -> Toast.makeText(WiFiSetupFragment.this.getActivity(), s, Toast.LENGTH_LONG).show());
                }

                // Both callbacks clear busy, so a finished fetch always unlocks the form,
                // including when the response is an error.
                setBusy(false);
            }

            @Override
            public void onFailure(Call<WifiStatusResponse> call, Throwable t) {
                Toast.makeText(WiFiSetupFragment.this.getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                setBusy(false);
            }
        });
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(busReceiver); // unregister Receiver

        super.onPause();
    }

    private void showErrorMessage(@StringRes int resMessage) {
        Toast.makeText(getActivity(), resMessage, Toast.LENGTH_LONG).show();
    }

    private void showErrorMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void afterBindViews(View rootView) {

        super.afterBindViews(rootView);

        // The layout manager's orientation (vertical by default) is reused for the divider, so
        // dividers run between the rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(wifiSettingsList.getContext(), layoutManager.getOrientation());

        wifiSettingsModel = new ArrayList<>();
        wifiStatusItem = new WifiStatusItem(getActivity(), R.string.status, getString(R.string.loading));
        // The SSID row shows the loading text as its hint until the first status read fills in its
        // value.
        ssidItem = new WifiSettingItem(getActivity(), R.string.ssid, R.string.loading);
        passwordItem = new WifiSettingItem(getActivity(), R.string.password, 0); // 0 instead of value means no hint needed

        // The insertion order fixes each row's position and view type: index 0 renders as the
        // read-only text layout, and the rest render as inputs.
        wifiSettingsModel.add(wifiStatusItem);
        wifiSettingsModel.add(ssidItem);
        wifiSettingsModel.add(passwordItem);

        settingsListAdapter = new WifiSettingsListAdapter(wifiSettingsModel);

        wifiSettingsList.setLayoutManager(layoutManager);
        wifiSettingsList.setAdapter(settingsListAdapter);
        wifiSettingsList.addItemDecoration(dividerItemDecoration);

        // Each change a row publishes through updateText or setLockedAndUpdate is relayed to the
        // adapter, which rebinds only that row.
        wifiStatusItem.addObserver((o, arg) -> notifyItemChanged(o, arg));
        ssidItem.addObserver((o, arg) -> notifyItemChanged(o, arg));
        passwordItem.addObserver((o, arg) -> notifyItemChanged(o, arg));

        // Starts busy so nothing can be edited or tapped before the panel connection state is
        // known.
        setBusy(true);

        doneButton.setOnClickListener(
                view -> enableOrConnectWiFi(view));
    }

    /**
     * In retry mode this only re-requests the status. Otherwise it disables WiFi when it is
     * enabled. When WiFi is disabled, it connects if both SSID and password are present, or just
     * enables it if only the SSID is present. A successful request leaves the form busy for the
     * broadcast handling, and any failure unlocks it through errorHandler.
     */
    final void enableOrConnectWiFi(View view) {
        setBusy(true);

        if(needsRetry) {
            startGetWifiStatus();
        } else {
            Runnable errorHandler = () -> setBusy(false);
            ProcessTokenCallback enabledCallback = new ProcessTokenCallback(this.getActivity(), processToken -> {
                ActionUtils.postEnableWifiAction(mLoginPrefs.getPanelId(), processToken);
            }, errorHandler);
            ProcessTokenCallback connectCallback = new ProcessTokenCallback(this.getActivity(), processToken -> {
                ActionUtils.postConnectWifiAction(mLoginPrefs.getPanelId(), processToken);
            }, errorHandler);

            if (isWiFiEnabled) {
                // Disabling goes through wifiEnable(false) and uses the same callback as enabling.
                vellenexService.wifiEnable(false).enqueue(enabledCallback);
            } else {
                // Present means the row's value is non-null, not non-empty. A password typed and
                // then erased is the empty string, so it takes the connect branch.
                if (ssidItem.getText().isPresent() && passwordItem.getText().isPresent()) {
                    vellenexService.wifiConnect(ssidItem.getText().get(), passwordItem.getText().get()).enqueue(connectCallback);
                } else if (ssidItem.getText().isPresent() && !passwordItem.getText().isPresent()) {
                    vellenexService.wifiEnable(true).enqueue(enabledCallback);
                } else {
                    // Without an SSID no request is made, and the form is unlocked at once.
                    setBusy(false);
                }
            }
        }
    }

    /**
     * Looks the row up in the model list and asks the adapter to rebind just that position. The
     * items do not override equals, so the lookup is by identity.
     */
    final void notifyItemChanged(Observable o, Object arg) {
        // Skips any Observable that is not a row item.
        if (WifiItem.class.isAssignableFrom(o.getClass())) {
            WifiItem item = (WifiItem) o;
            settingsListAdapter.notifyItemChanged(wifiSettingsModel.indexOf(item));
        }
    }

    /**
     * Retrofit callback shared by enable and connect requests. A successful response hands the
     * process token to postAction. An error response (with the server message toasted when it
     * parses) or a network failure runs errorHandler.
     */
    static class ProcessTokenCallback implements Callback<ProcessTokenResponse> {

        private final Context context;
        private final Consumer<String> postAction;
        private final Runnable errorHandler;

        public ProcessTokenCallback(Context ctx, Consumer<String> action, Runnable onError) {
            context = ctx;
            postAction = action;
            errorHandler = onError;
        }

        @Override
        public void onResponse(Call<ProcessTokenResponse> call, Response<ProcessTokenResponse> response) {
            if (response.isSuccessful()) {
                // errorHandler is not run on success, so the caller's form stays busy until later
                // handling clears it.
                postAction.accept(response.body().getProcessToken());
            } else {
                Try.ofFailable(() -> RetrofitUtils.parseErrorMessage(response.errorBody()))
                        .onSuccess(s -> Toast.makeText(context, s, Toast.LENGTH_LONG).show());
                errorHandler.run();
            }
        }

        @Override
        public void onFailure(Call<ProcessTokenResponse> call, Throwable t) {
            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
            errorHandler.run();
        }
    }

    /**
     * Writes each keystroke in an input row back into the row model at the position last set by
     * updatePosition. It uses setText, which does not notify observers, so typing does not trigger
     * a rebind of the row being edited.
     */
    private static class WiFiSettingsChangedTextWatcher implements TextWatcher {

        private final List<WifiItem> wifiSettingsModel;
        private int position;

        public WiFiSettingsChangedTextWatcher(List<WifiItem> wifiSettingsModel) {
            this.wifiSettingsModel = wifiSettingsModel;
        }

        /**
         * Called on every bind, because a recycled holder may now show a different row.
         */
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wifiSettingsModel.get(position).setText(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    static class WiFiItemHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView valueView;
        private final WiFiSettingsChangedTextWatcher wiFiSettingsChangedTextWatcher;
        private final int viewType;

        public WiFiItemHolder(View itemView, int viewType, WiFiSettingsChangedTextWatcher wiFiSettingsChangedTextWatcher) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueView = (TextView) itemView.findViewById(R.id.value);
            this.wiFiSettingsChangedTextWatcher = wiFiSettingsChangedTextWatcher;
            // The watcher is attached once per holder and stays through rebinding; only its
            // position changes.
            valueView.addTextChangedListener(wiFiSettingsChangedTextWatcher);
            this.viewType = viewType;
        }

        public WiFiSettingsChangedTextWatcher getWiFiSettingsChangedTextWatcher() {
            return wiFiSettingsChangedTextWatcher;
        }

        public void setWiFiItem(WifiItem day) {
            day.getHint().ifPresent(hint -> {
                // Hints are applied only to input rows; view type 0, the status row, never gets
                // one.
                if (viewType != 0) {
                    valueView.setHint(hint);
                }
            });
            day.getText().ifPresent(valueView::setText);
            titleView.setText(day.getTitle());
            // Locked rows render disabled. The status row always reports unlocked, so its view
            // stays enabled.
            valueView.setEnabled(!day.isLocked());
        }
    }

    private class WifiSettingsListAdapter extends RecyclerView.Adapter<WiFiItemHolder> {

        private final List<WifiItem> wifiSettingsModel;

        public WifiSettingsListAdapter(List<WifiItem> wifiSettingsModel) {
            super();
            this.wifiSettingsModel = wifiSettingsModel;
        }

        @Override
        public WiFiItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            WiFiItemHolder holder = null;
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ios_like_text_list_item, parent, false);
                holder = new WiFiItemHolder(v, viewType, new WiFiSettingsChangedTextWatcher(wifiSettingsModel));
            } else {
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ios_like_input_list_item, parent, false);
                holder = new WiFiItemHolder(v2, viewType, new WiFiSettingsChangedTextWatcher(wifiSettingsModel));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(WiFiItemHolder holder, int position) {
            WifiItem wifiItem = wifiSettingsModel.get(position);
            // The position must be updated before setWiFiItem. Setting the value text fires the
            // watcher, which would otherwise write that text into the previously bound row.
            holder.getWiFiSettingsChangedTextWatcher().updatePosition(position);
            holder.setWiFiItem(wifiItem);
        }

        @Override
        public int getItemCount() {
            return wifiSettingsModel.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 (status) uses the plain text layout, and every other row uses the input
            // layout.
            return position == 0 ? 0 : 1;
        }
    }

    /**
     * Common row model. updateText and setLockedAndUpdate notify observers so the list rebinds,
     * while setText changes the value without notifying, for edits that come from the view itself.
     */
    private interface WifiItem {

        Optional<String> getHint();

        Optional<String> getText();

        void setText(String s);

        void updateText(String s);

        void setLockedAndUpdate(boolean locked);

        CharSequence getTitle();

        boolean isLocked();
    }

    /**
     * Editable row whose title and hint are string resource ids. A hint id of 0 makes getString
     * throw, and Try turns that into an empty hint.
     */
    static class WifiSettingItem extends Observable implements WifiItem {

        private final int hint;
        private final Context context;
        private final int title;
        private String value;
        private boolean isLocked;

        public WifiSettingItem(Context context, @StringRes int title, @StringRes int item) {
            this.context = context;
            this.title = title;
            this.hint = item;
        }

        @Override
        public Optional<String> getHint() {
            return Try.ofFailable(() -> context.getString(hint)).toOptional();
        }

        @Override
        public Optional<String> getText() {
            return Optional.ofNullable(value);
        }

        @Override
        public void setText(String s) {
            value = s;
        }

        @Override
        public boolean isLocked() {
            return isLocked;
        }

        @Override
        public void updateText(String s) {
            value = s;
            setChanged();
            notifyObservers();
        }

        @Override
        public void setLockedAndUpdate(boolean locked) {
            isLocked = locked;
            setChanged();
            notifyObservers();
        }

        @Override
        public CharSequence getTitle() {
            return context.getString(title);
        }
    }

    /**
     * Read-only status row. It ignores setText and locking, so only updateText changes it, and it
     * always reports unlocked.
     */
    static class WifiStatusItem extends Observable implements WifiItem {

        private final Context context;
        private final int title;
        private String status;
        private boolean isEnabled;

        public WifiStatusItem(Context context, @StringRes int title, String status) {
            this.context = context;
            this.title = title;
            this.status = status;
        }

        @Override
        public Optional<String> getHint() {
            return Optional.empty();
        }

        @Override
        public Optional<String> getText() {
            return Optional.ofNullable(status);
        }

        @Override
        public void setText(String s) {

        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public void updateText(String s) {
            status = s;
            setChanged();
            notifyObservers();
        }

        @Override
        public void setLockedAndUpdate(boolean locked) {

        }

        @Override
        public CharSequence getTitle() {
            return context.getString(title);
        }
    }
}
