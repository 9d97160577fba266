/*
 * Lets the user pick a date and a time for the panel and sends them to the server as one compact
 * timestamp. A two-row RecyclerView shows the date and time held by a Calendar-backed Observable
 * model. Tapping a row opens a picker whose result comes back through onActivityResult and updates
 * the model, and the model's notification redraws just that row. The done button posts the value,
 * and a local broadcast receiver, registered between onResume and onPause, later reports the
 * outcome. A busy flag disables the button and the rows while a request is pending or the panel is
 * disconnected.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.databasemodel.Process;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.model.ProcessTokenResponse;
import com.vellenex.visonicalerts.module.functional.util.func.Consumer;
import com.vellenex.visonicalerts.module.functional.util.func.Optional;
import com.vellenex.visonicalerts.module.functional.util.func.Try;
import com.vellenex.visonicalerts.ui.BottomPanelContainer;
import com.vellenex.visonicalerts.ui.HasTopPanel;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.ui.views.DatePickerFragment;
import com.vellenex.visonicalerts.ui.views.TimePickerFragment;
import com.vellenex.visonicalerts.utils.ActionUtils;
import com.vellenex.visonicalerts.utils.RetrofitUtils;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PanelDateTimeFragment extends BaseFunctionalFragment implements HasTopPanel, BottomPanelContainer {
    public static final String ARG_DAY          = "com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment.ARG_DAY";
    public static final String ARG_MONTH        = "com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment.ARG_MONTH";
    public static final String ARG_YEAR         = "com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment.ARG_YEAR";
    public static final String ARG_HOUR_OF_DAY  = "com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment.ARG_HOUR_OF_DAY";
    public static final String ARG_MINUTE       = "com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment.ARG_MINUTE";

    /**
     * Request and result codes share the values 1 and 2, and onActivityResult checks both the
     * request and the result code before reading extras.
     */
    private static final int REQUEST_TIME = 1;
    public  static final int RESULT_TIME  = 1;

    private static final int REQUEST_DATE = 2;
    public  static final int RESULT_DATE  = 2;

    @BindView(R.id.default_recycler_view)
    RecyclerView recyclerView;

    private DateTimePickerAdapter dateTimePickerAdapter;

    /**
     * Read by the adapter when binding rows, so rows and the done button are disabled together.
     */
    private boolean isBusy;
    @BindView(R.id.done_text)
    TextView doneButton;

    private BroadcastReceiver busReceiver;
    private IntentFilter busFilter;

    private DateTimeModel dateTimeModel;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The filter is rebuilt on each view creation and reused by every receiver registered in
        // onResume.
        busFilter = new IntentFilter("com.vellenex.visonicalerts.data.service.BROADCAST_ACTION_PROCESS_STATUS");
        busFilter.addCategory("panel_setup");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the in-progress state on every resume, because a request may have finished
        // while the fragment was paused.
        restoreUiState();

        //subscribe to action results
        busReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //get result data bundle
                Bundle result = intent.getBundleExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_RESULT");
                //get the process type
                String actionType = intent.getStringExtra("com.vellenex.visonicalerts.data.processmonitoring.ACTION_TYPE");
                //get the processStatus
                String processStatus = result.getString("processStatus");
                // Other action types on the same broadcast are ignored.
                if ("set_date_time".equals(actionType)) {
                    // Busy is recomputed for every set_date_time update, while the chain below
                    // shows a toast only once the status is final. Success, failure, server error,
                    // network error and unknown each map to their own message.
                    restoreUiState();
                    Process.Status.fromString(processStatus)
                            .onFinalStatus(s -> s.onSucceeded(s1 -> showErrorMessage(R.string.date_time_set_ok))
                                    .onFailure(f -> showErrorMessage(R.string.date_time_set_fail))
                                    .onServerError(e -> showErrorMessage(R.string.server_error))
                                    .onNetworkError(e -> showErrorMessage(R.string.no_internet_access))
                                    .onUnknown(unknown -> showErrorMessage(R.string.unknown)));
                }
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(busReceiver, busFilter);
        dispatchPanelConnectionStateRequest();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(busReceiver);
        super.onPause();
    }

    @Override
    protected void onPanelConnectionStateChanged(boolean connectionState) {
        // For example, connected with no pending set_date_time action gives busy false and an
        // enabled button. A disconnected panel keeps the fragment busy whatever the action state.
        setBusy(!connectionState || ActionUtils.isActionInProgress("set_date_time", mLoginPrefs.getPanelId()));
        //refresh button text
        if(connectionState) {
            doneButton.setText(R.string.done);
        }else{
            doneButton.setText(R.string.panel_not_connected_message);
        }
    }

    /**
     * This dereferences doneButton and the adapter, so it may only run after afterBindViews has
     * created them.
     */
    final void setBusy(boolean newValue) {
        isBusy = newValue;
        doneButton.setEnabled(!isBusy);

        //blink the button only while busy, once it is finished - just restore normal state
        UiUtils.animateBlinkView(doneButton, isBusy);
        // Rebinding every row applies the new enabled state through onBindViewHolder.
        dateTimePickerAdapter.notifyDataSetChanged();
    }

    public boolean isBusy() {
        return isBusy;
    }

    private void restoreUiState() {
        // The pending-action record is kept per panel id, so switching panels gives a different
        // answer.
        boolean isActionInProgress = ActionUtils.isActionInProgress("set_date_time", mLoginPrefs.getPanelId());
        setBusy(isActionInProgress);
    }

    private void showErrorMessage(@StringRes int messageTemplate) {
        Toast.makeText(getActivity(), messageTemplate, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean getDefaultTopPanelVisibility() {
        return false;
    }

    @Override
    public boolean isTopPanelEnabled() {
        return false;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_set_date_time;
    }

    @Override
    protected void afterBindViews(View rootView) {
        super.afterBindViews(rootView);

        // The model starts at the device's current date and time.
        dateTimeModel = new DateTimeModel(getActivity());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The click consumer receives the tapped row position. Row 0 opens the date picker and row
        // 1 opens the time picker, and each picker is targeted at this fragment with its request
        // code so its result reaches onActivityResult.
        dateTimePickerAdapter = new DateTimePickerAdapter(dateTimeModel, c ->
                c.ifPresent(itemPosition -> {
                    if (itemPosition.equals(0)) {
                        DatePickerFragment datePickerFragment = new DatePickerFragment();
                        datePickerFragment.setTargetFragment(PanelDateTimeFragment.this, REQUEST_DATE);
                        datePickerFragment.show(getFragmentManager(), null);

                    } else if (itemPosition.equals(1)) {
                        TimePickerFragment timePickerFragment = new TimePickerFragment();
                        timePickerFragment.setTargetFragment(PanelDateTimeFragment.this, REQUEST_TIME);
                        timePickerFragment.show(getFragmentManager(), null);
                    }
                })
        );
        recyclerView.setAdapter(dateTimePickerAdapter);
        doneButton.setOnClickListener(this::sendDateTimeToServer);
    }


    /**
     * The button is disabled before the request is sent, so a second tap cannot send a duplicate.
     */
    final void sendDateTimeToServer(View view) {
        setBusy(true);
        BaseDataManager.initVellenexService(mLoginPrefs).setDateTime(dateTimeModel.toString())
                .enqueue(new Callback<ProcessTokenResponse>() {
                    @Override
                    public void onResponse(Call<ProcessTokenResponse> call, Response<ProcessTokenResponse> response) {
                        if (response.isSuccessful()) {
                            // On success the fragment stays busy. The recorded action is what
                            // later keeps restoreUiState busy until the broadcast reports a final
                            // status.
                            ActionUtils.postSetDateTimeAction(mLoginPrefs.getPanelId(), response.body().getProcessToken());
                        } else {
                            // The error body is parsed inside Try so that a body that cannot be
                            // parsed still clears the busy state, just without a message.
                            Try.ofFailable(() -> RetrofitUtils.parseErrorMessage(response.errorBody()))
                                    .onSuccess(errorMessage -> {
                                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                        setBusy(false);
                                    })
                                    .onFailure(throwable -> setBusy(false));
                        }
                    }

                    @Override
                    public void onFailure(Call<ProcessTokenResponse> call, Throwable t) {
                        // Transport failures such as no connection show the generic server error
                        // and re-enable the UI.
                        Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        setBusy(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TIME && resultCode == RESULT_TIME) {
            // A missing extra arrives as -1 and is passed through to the model unchanged.
            dateTimeModel.updateTime(data.getIntExtra(ARG_HOUR_OF_DAY, -1), data.getIntExtra(ARG_MINUTE, -1));
        }
        if (requestCode == REQUEST_DATE && resultCode == RESULT_DATE) {
            // Calendar.MONTH is zero-based, so the month extra must already be zero-based when it
            // arrives here.
            dateTimeModel.updateDate(data.getIntExtra(ARG_YEAR, -1), data.getIntExtra(ARG_MONTH, -1), data.getIntExtra(ARG_DAY, -1));
        }
    }

    class DateTimePickerAdapter extends RecyclerView.Adapter<DateTimeViewHolder> {


        private final DateTimeModel dateTimeModel;
        private Consumer<Optional<Integer>> fragmentClickConsumer;

        public DateTimePickerAdapter(DateTimeModel dateTimeModel, Consumer<Optional<Integer>> fragmentClickConsumer) {
            this.dateTimeModel = dateTimeModel;
            this.fragmentClickConsumer = fragmentClickConsumer;
            // The model notifies with the changed row index: 0 after a date change, 1 after a time
            // change. Only that row is redrawn.
            this.dateTimeModel.addObserver((o, arg) -> notifyItemChanged(((int) arg)));
        }

        @Override
        public DateTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lalka_piece_of_shit_layout, parent, false);
            return new DateTimeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DateTimeViewHolder holder, int position) {
            holder.setTitle(dateTimeModel.getItemTitle(position));
            holder.setSummary(dateTimeModel.getSummary(position));
            // The consumer is attached at bind time, not in the holder constructor, so clicks only
            // go to the fragment once the holder has been bound.
            holder.setClickConsumer(fragmentClickConsumer);
            // Rows are disabled while busy, which blocks opening a picker during a pending
            // request.
            holder.setEnabled(!isBusy());
        }

        @Override
        public int getItemCount() {
            return dateTimeModel.getItemCount();
        }
    }

    class DateTimeViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView summary;
        private final ImageView icon;
        private final LinearLayout clickable;
        private Consumer<Optional<Integer>> clickConsumer;

        public DateTimeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.title);
            summary = (TextView) itemView.findViewById(android.R.id.summary);
            icon = (ImageView) itemView.findViewById(android.R.id.icon);
            clickable = (LinearLayout) itemView.findViewById(R.id.userSettingsBase);
            // Until a consumer is attached, a click finds nothing in the Optional and does
            // nothing.
            clickable.setOnClickListener(v -> Optional.ofNullable(clickConsumer).ifPresent(
                    c -> {
                        // The current adapter position is sent, not the position at bind time, so
                        // the picker matches the row as it is now shown.
                        c.accept(Optional.ofNullable(getAdapterPosition()));
                    }
            ));

        }

        void setTitle(@StringRes int title) {
            this.title.setText(title);
        }

        void setSummary(CharSequence summary) {
            this.summary.setText(summary);
        }

        void setIcon(@DrawableRes int icon) {
            this.icon.setImageResource(icon);
        }

        void setClickConsumer(Consumer<Optional<Integer>> clickConsumer) {
            this.clickConsumer = clickConsumer;
        }

        public void setEnabled(boolean isEnabled) {
            clickable.setEnabled(isEnabled);
        }
    }

    /**
     * Holds a single Calendar for both rows. Observers receive the index of the row whose summary
     * changed.
     */
    private static class DateTimeModel extends Observable {
        static final int DATE_TIME_ITEMS_COUNT = 2;
        private final DateFormat dateFormat;
        private final DateFormat timeFormat;
        private final Calendar calendar;

        public DateTimeModel(Context context) {
            // The date and time formats follow the device's locale and 12/24-hour settings, and
            // are used only for display.
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            calendar = Calendar.getInstance();
        }

        /**
         * Fixed at two rows, date then time. The switches below use the same indexes.
         */
        int getItemCount() {
            return DATE_TIME_ITEMS_COUNT;
        }

        int getItemTitle(int position) {
            int result;
            switch (position) {
                case 0:
                    result = R.string.date;
                    break;
                case 1:
                    result = R.string.time;
                    break;
                default:
                    // Any other position falls back to the unknown title. getSummary falls back
                    // the same way with a placeholder string.
                    result = R.string.unknown;
            }
            return result;
        }

        CharSequence getSummary(int position) {
            String result;
            switch (position) {
                case 0:
                    result = dateFormat.format(calendar.getTime());
                    break;
                case 1:
                    result = timeFormat.format(calendar.getTime());
                    break;
                default:
                    result = "WTF?";

            }
            return result;
        }

        public void updateTime(int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Observable.notifyObservers does nothing unless the changed flag is set first, so
            // without this call the row would never refresh.
            setChanged();
            notifyObservers(1);
        }

        public void updateDate(int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            setChanged();
            notifyObservers(0);
        }

        @Override
        public String toString() {
            // Produces fifteen characters: eight date digits, a literal T and six time digits on a
            // 24-hour clock. Locale.US stops the digits from following the device locale. This
            // string is what sendDateTimeToServer sends.
            DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
            return df.format(calendar.getTime());
        }
    }
}
