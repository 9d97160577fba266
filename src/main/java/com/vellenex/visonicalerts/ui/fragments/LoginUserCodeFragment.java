/*
 * Provides a PIN pad screen: the digit and backspace handlers keep up to four digits in
 * userCodeStack, syncTextView redraws a row of markers for them, and doLogin sends the digits with
 * the installation id through LoginDataManager. The fragment receives the manager's loading
 * callbacks only while resumed. dataStartedLoading shows a progress dialog, and
 * dataFinishedLoading dismisses it, then maps the manager's result and code either to the listener
 * or to a message in the title view. A result that arrives while the fragment is paused is
 * remembered and replayed from onResume. The nested dialog shows a per-second countdown and pops
 * the back stack past the user_code_state entry when it reaches zero or OK is tapped.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.Installation;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.LoginDataManager;
import com.vellenex.visonicalerts.ui.LoginListener;
import com.vellenex.visonicalerts.utils.InternetConnectionHelper;

import java.util.Stack;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoginUserCodeFragment extends BaseFragment implements DataLoadingSubject.DataLoadingCallbacks{
    private static final String TAG = "LoginUserCodeFragment";

    public static final int MAX_USER_CODE_LENGTH = 4;
    /**
     * Digits in entry order, with the last digit on top; never more than MAX_USER_CODE_LENGTH,
     * because push checks the size.
     */
    Stack<Integer> userCodeStack = new Stack<>();

    @BindView(R.id.title)
    TextView tittleTextView;

    @BindView(R.id.user_code_text_view)
    TextView userCodeTextView;


    private LoginListener mListener;
    private LoginDataManager mDataManager;
    /**
     * Set when dataFinishedLoading runs while the fragment is not resumed, so that onResume can
     * run it again.
     */
    private boolean mIsDataFinishedLoadingInBackground;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_user_code;
    }

    /**
     * Throws unless the host activity implements LoginListener. A new LoginDataManager is built on
     * each attach, using mLoginPrefs from BaseFragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            mListener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LoginListener");
        }
        mDataManager = new LoginDataManager(context, mLoginPrefs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are added before the deferred result is replayed. syncTextView redraws the
        // markers because onPause cleared the digits.
        mDataManager.addCallbacks(this);
        syncTextView();
        if(mIsDataFinishedLoadingInBackground) {
            // The flag is reset before the call because dataFinishedLoading sets it again if the
            // fragment is still not resumed.
            mIsDataFinishedLoadingInBackground = false;
            dataFinishedLoading();
        }
    }

    @Override
    public void onPause() {
        mDataManager.removeCallbacks(this);
        // Partly typed digits are discarded whenever the screen leaves the foreground.
        userCodeStack.clear();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.login_button)
    public void doLogin() {
        // Rebuilds the code in entry order by popping a clone and inserting each digit at the
        // front, so the original stack is unchanged. With 1, 2 and 3 pushed, the string becomes 3,
        // then 23, then 123. The loop bound reads the original stack's size, which stays fixed
        // while the clone shrinks.
        StringBuilder userCode = new StringBuilder(userCodeStack.size());
        Stack<Integer> userCodeStackCopy = (Stack<Integer>) userCodeStack.clone();
        for(int i = 0; i < userCodeStack.size(); i++) {
            userCode.insert(0, userCodeStackCopy.pop());
        }
        // An empty entry never reaches the server and shows the wrong-password message instead.
        // After a send, the digits are cleared at once, before any result arrives.
        if(!TextUtils.isEmpty(userCode)) {
            mDataManager.doLogin(userCode.toString(), Installation.id(getActivity()));
            userCodeStack.clear();
        } else {
            notifyWrongCode();
        }
    }

    @OnClick(R.id.digit0_button)
    public void push0() {push(0);}

    @OnClick(R.id.digit1_button)
    public void push1() {push(1);}

    @OnClick(R.id.digit2_button)
    public void push2() {push(2);}

    @OnClick(R.id.digit3_button)
    public void push3() {push(3);}

    @OnClick(R.id.digit4_button)
    public void push4() {push(4);}

    @OnClick(R.id.digit5_button)
    public void push5() {push(5);}

    @OnClick(R.id.digit6_button)
    public void push6() {push(6);}

    @OnClick(R.id.digit7_button)
    public void push7() {push(7);}

    @OnClick(R.id.digit8_button)
    public void push8() {push(8);}

    @OnClick(R.id.digit9_button)
    public void push9() {push(9);}

    @OnClick(R.id.backspace_button)
    public void pop() {
        // Backspace on an empty code does nothing.
        if(!userCodeStack.isEmpty()) {
            userCodeStack.pop();
            syncTextView();
        }
    }

    private void push(int i) {
        // A digit beyond the four-digit limit is ignored.
        if(userCodeStack.size() < MAX_USER_CODE_LENGTH) {
            userCodeStack.push(i);
            syncTextView();
        }
    }

    /**
     * Builds one marker per slot, separated by spaces. The first slot shows the entered marker
     * when any digit exists, and slot i from 1 to 3 shows it when i is below the digit count; two
     * digits give entered, entered, empty, empty.
     */
    private void syncTextView() {
        StringBuilder stringBuilder = new StringBuilder(userCodeStack.isEmpty() ? "\u25CB" : "\u25CF");
        for(int i = 1; i < MAX_USER_CODE_LENGTH; i++) {
            stringBuilder.append(i < userCodeStack.size() ? " \u25CF" : " \u25CB");
        }
        userCodeTextView.setText(stringBuilder);
    }

    /**
     * Clears the digits and redraws the markers before setting the title message.
     */
    private void notifyWrongCode() {
        userCodeStack.clear();
        syncTextView();
        tittleTextView.setText(R.string.wrong_password_message);
    }

    /**
     * The tag must match the one dataFinishedLoading uses to find and dismiss this dialog.
     */
    @Override
    public void dataStartedLoading() {
        new ProgressDialogFragment().show(getChildFragmentManager(), "ProgressDialogFragment");
    }

    @Override
    public void dataFinishedLoading() {
        // When the fragment is not resumed, the result is only recorded for onResume and the
        // progress dialog stays up; it is dismissed on the later replay.
        Fragment progressDialog = getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if(!isResumed()) {
            mIsDataFinishedLoadingInBackground = true;
            return;
        }
        if(progressDialog != null)
            ((ProgressDialogFragment)progressDialog).dismiss();

        // Connectivity is checked before the result is read, so when offline the no-internet
        // message is shown whatever the manager reported.
        if (InternetConnectionHelper.isOnline(getActivity())) {
            final BaseStatusDataManager.Result result = mDataManager.getResult();
            switch (result) {
                case OK:
                    // OK hands control to the listener; every other branch below clears the digits
                    // and redraws.
                    mListener.onPinCorrect();
                    break;
                case HTTP_PROBLEM:
                    userCodeStack.clear();
                    syncTextView();
                    // The server code is matched against the int constants at the end of this
                    // class. A code matching none of them leaves only the cleared digits and the
                    // previous title.
                    switch (mDataManager.getCode()) {
                        case LOGIN_ATTEMPTS_LIMIT_REACHED:
                            // Shows a countdown dialog starting from DEFAULT_STARTING_TIME ticks.
                            // When it ends or OK is pressed, the back stack is popped past the
                            // user_code_state entry.
                            ErrorMessageWithTimerDialogFragment.createInstance(getString(R.string.login_attempts_limit_reached_message),
                                    R.string.please_try_again_after_seconds_pattern,
                                    ErrorMessageWithTimerDialogFragment.DEFAULT_STARTING_TIME)
                                    .show(getChildFragmentManager(), null);
                            break;
                        case MAX_LOGGED_IN_DEVICES_LIMIT_REACHED:
                            tittleTextView.setText(R.string.session_limit_message);
                            break;
                        case WRONG_USER_CODE:
                            notifyWrongCode();
                            break;
                        case UNKNOWN_PAWEL_WEB_NAME:
                            tittleTextView.setText(R.string.unknown_panel_web_name);
                            break;
                        case DISCOVERY_IN_PROGRESS:
                            tittleTextView.setText(R.string.discovery_in_progress);
                            break;
                        case MAX_SESSIONS_LIMIT_REACHED:
                            tittleTextView.setText(R.string.max_sessions_limit_reached);
                            break;
                        case INTERACTIVE_IS_DISABLED:
                            // Unlike the other codes, this one hands control back to the listener
                            // instead of showing text here.
                            mListener.goBackToLoginWithError(R.string.panel_is_not_authorized);
                            break;
                        case WRONG_APPLICATION_TYPE:
                            tittleTextView.setText(R.string.wrong_application_type);
                            break;
                    }
                    break;
                case HOST_NOT_ACCESSIBLE:
                    userCodeStack.clear();
                    syncTextView();
                    tittleTextView.setText(R.string.host_is_unreachable);
                    break;
                case NETWORK_PROBLEM:
                    userCodeStack.clear();
                    syncTextView();
                    tittleTextView.setText(R.string.no_internet_access);
                    break;
                default:
                    userCodeStack.clear();
                    syncTextView();
                    break;
            }
        } else {
            userCodeStack.clear();
            syncTextView();
            tittleTextView.setText(R.string.no_internet_access);
        }
    }

    /**
     * Alert dialog whose title comes from the TITLE argument and whose text is
     * MESSAGE_FORMAT_RES_ID formatted with a remaining count that drops by one each second. Build
     * it with createInstance so those arguments exist.
     */
    public static class ErrorMessageWithTimerDialogFragment extends DialogFragment{
        public static final String TITLE = "title";
        public static final String MESSAGE_FORMAT_RES_ID = "message_format_res_id";
        public static final String MESSAGE_STARTING_VALUE = "message_starting_value";
        private static final int DEFAULT_STARTING_TIME = 300;
        // view tag key holding the remaining seconds
        private static final int REMAINING_TIME = 54611456;
        public static final String MESSAGE = "message";

        /**
         * ScheduledThreadPoolExecutor subclass whose scheduleAtFixedRate passes straight to the
         * base class.
         */
        private static class ScheduledThreadPoolExecutorWithPeriod extends ScheduledThreadPoolExecutor{
            private int period;

            @Override
            public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
                return super.scheduleAtFixedRate(command, initialDelay, period, unit);
            }

            public ScheduledThreadPoolExecutorWithPeriod(int corePoolSize) {
                super(corePoolSize);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String title = getArguments().getString(TITLE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(title);
            final TextView textView = (TextView)View.inflate(getContext(), R.layout.dialog_multiple_login_attempts_failed_text_view, null);
            // The remaining count is kept as a tag on the text view so the tick code can read and
            // decrement it. Without the argument, it starts at DEFAULT_STARTING_TIME.
            textView.setTag(REMAINING_TIME, getArguments().getInt(MESSAGE_STARTING_VALUE, DEFAULT_STARTING_TIME));
            dialogBuilder.setView(textView);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pops the back stack up to and including the user_code_state entry, the same
                    // step the countdown takes at zero.
                    getActivity().getSupportFragmentManager().popBackStack("user_code_state", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
            final AlertDialog loginAttemptsFailedDialog = dialogBuilder.create();
            loginAttemptsFailedDialog.setOnShowListener(dialog -> {
                final String textFormat = getString(getArguments().getInt(MESSAGE_FORMAT_RES_ID));
                // A new executor is created each time the dialog is shown, and it shuts itself
                // down on the first tick after the fragment has lost its activity.
                final ScheduledThreadPoolExecutorWithPeriod scheduledThreadPool = new ScheduledThreadPoolExecutorWithPeriod(1);
                // counts down once per second until the fragment is detached
                scheduledThreadPool.scheduleAtFixedRate(() -> {
                    final FragmentActivity activity = getActivity();
                    if(activity == null) {
                        scheduledThreadPool.shutdownNow();
                    } else {
                        // UI work is posted to the main thread. getActivity is read again there
                        // because the fragment may be detached between posting and running.
                        activity.runOnUiThread(() -> {
                            final FragmentActivity currentActivity = getActivity();
                            if(currentActivity == null) {
                                return;
                            }
                            final int remainingTime = (int)textView.getTag(REMAINING_TIME);
                            // The first tick runs with no delay, so a start of 300 shows 300 at
                            // once and reaches 0 on the 301st tick, which pops the back stack. The
                            // text is still set and the tag decremented after that pop.
                            if(remainingTime == 0) {
                                currentActivity.getSupportFragmentManager().popBackStack("user_code_state", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                            textView.setText(String.format(textFormat, remainingTime));
                            textView.setTag(REMAINING_TIME, remainingTime - 1);
                        });
                    }
                }, 0, 1, TimeUnit.SECONDS);
            });
            return loginAttemptsFailedDialog;
        }

        /**
         * Packs the title, the format resource id and the starting count into the arguments, which
         * survive fragment re-creation.
         */
        public static ErrorMessageWithTimerDialogFragment createInstance(final String title, final int resId, final int startingTime) {
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putInt(MESSAGE_FORMAT_RES_ID, resId);
            args.putInt(MESSAGE_STARTING_VALUE, startingTime);
            ErrorMessageWithTimerDialogFragment fragment = new ErrorMessageWithTimerDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    //errors codes for wrong user code
    public static final int LOGIN_ATTEMPTS_LIMIT_REACHED = 442;
    public static final int MAX_LOGGED_IN_DEVICES_LIMIT_REACHED = 443;
    public static final int WRONG_USER_CODE = 444;
    public static final int UNKNOWN_PAWEL_WEB_NAME = 445;
    public static final int DISCOVERY_IN_PROGRESS = 446;
    public static final int MAX_SESSIONS_LIMIT_REACHED = 447;
    public static final int INTERACTIVE_IS_DISABLED = 448;
    public static final int WRONG_APPLICATION_TYPE = 449;
}
