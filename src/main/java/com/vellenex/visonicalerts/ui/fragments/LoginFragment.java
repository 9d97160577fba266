/*
 * Lets the user pick a saved alarm panel and log in to it through a host address they type.
 * reloadAvailablePanels fills a list of cards from the local panel store; tapping a card runs
 * goToPinCodeScreen, which validates the host, the panel and the terms checkbox, saves the choice
 * to the login preferences and asks the server for its supported versions. On success
 * checkPanelAvailability hands off to a LoginDataManager, whose result comes back through
 * dataFinishedLoading and ends in either the listener's onPanelExists call or an error shown in
 * the title and fields. Adding, editing and removing panels reload the list; the progress dialog
 * and the clicked view's enabled state are toggled around each request.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.CheckServerVersion;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.dao.PanelStatusDAO;
import com.vellenex.visonicalerts.data.dao.RealmPanelStatusDAO;
import com.vellenex.visonicalerts.data.databasemodel.PanelStatus;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.LoginDataManager;
import com.vellenex.visonicalerts.data.datamanager.UnsupportedServerException;
import com.vellenex.visonicalerts.data.model.Versions;
import com.vellenex.visonicalerts.ui.LoginListener;
import com.vellenex.visonicalerts.ui.views.UpdateAppDialog;
import com.vellenex.visonicalerts.utils.BackportedPatterns;
import com.vellenex.visonicalerts.utils.InternetConnectionHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginFragment extends BaseFragment implements DataLoadingSubject.DataLoadingCallbacks
{

  public static final String TAG = "LoginFragment";

  /**
   * Key used with the terms flag below in the default shared preferences; it is only set to true
   * after a successful panel check.
   */
  public static final String HOST_ADDRESS = "hostAddress";
  public static final String PANEL_NAME = "panelName";
  private static final String TERMS_OF_USE_ACCEPTED = "terms_of_use_accepted";

  public static final int REQUEST_RELOAD_AVAILABLE_PANELS = 0;

  /**
   * Upper bound on the whole typed address, checked after the per-label rule below.
   */
  public static final int MAX_HOST_ADDRESS_LENGTH = 256;

  // Every dot-separated label must be 1 to 63 characters long
  private static final Pattern DOMAIN_LENGTH = Pattern.compile("([^\\.]{1,63}\\.)+[^\\.]{1,63}");

  @BindView(R.id.title)
  TextView titleTextView;

  @BindView(R.id.hostAddressTextView)
  TextView hostAddressTextView;

  @BindView(R.id.termsOfUseCheckBox)
  CheckBox termsOfUseCheckBox;

  @BindView(R.id.termsOfUseTextView)
  TextView termsOfUseTextView;

  @BindView(R.id.panelsCardContainer)
  LinearLayout panelsCardContainer;

  /**
   * Set in onAttach and cleared in onDetach; it receives the final login outcome and serves the
   * last error.
   */
  private LoginListener mListener;
  private final PanelStatusDAO panelStatusDAO = new RealmPanelStatusDAO();

  /**
   * The host context must implement LoginListener; any other context fails at once with a
   * RuntimeException.
   */
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    if (context instanceof LoginListener)
    {
      mListener = (LoginListener) context;
    } else
    {
      throw new RuntimeException(context.toString()
          + " must implement LoginListener");
    }
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_login_host_and_panel_id;
  }

  @NonNull
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The bound view fields are used right after this call, so they must already be set when it
    // returns.
    View v = super.onCreateView(inflater, container, savedInstanceState);
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    hostAddressTextView.setText(mLoginPrefs.getHostAddress());
    setErrorCleaner(hostAddressTextView);
    // Restores the acceptance saved by an earlier successful login, defaulting to unchecked.
    termsOfUseCheckBox.setChecked(sharedPref.getBoolean(TERMS_OF_USE_ACCEPTED, false));
    // Checking or unchecking the box clears any "must accept" error shown on the terms text.
    termsOfUseCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> termsOfUseTextView.setError(null));

    String text = getString(R.string.terms_of_use);
    termsOfUseTextView.setText(Html.fromHtml("<u>" + text + "</u>"));

    reloadAvailablePanels();
    return v;
  }

  /**
   * Rebuilds the card list from scratch: all existing cards are removed first, so repeated calls
   * never duplicate cards.
   */
  private void reloadAvailablePanels()
  {
    final LayoutInflater inflater = LayoutInflater.from(getActivity());
    List<PanelStatus> panelStatusList = panelStatusDAO.findAllKnownPanels();
    panelsCardContainer.removeAllViews();
    for (final PanelStatus panelStatus : panelStatusList)
    {
      View panelInfoCard = inflater.inflate(R.layout.card_panel_info, panelsCardContainer, false);

      TextView panelId = (TextView) panelInfoCard.findViewById(R.id.panelId);
      panelId.setText(panelStatus.getPanelId());

      String panelAlias = panelStatus.getPanelAlias();
      ((TextView) panelInfoCard.findViewById(R.id.panelAlias)).setText(panelAlias);

      // When the panel has never logged in, the last-login line is hidden instead of left blank.
      final Date lastLogin = panelStatus.getLastLogin();
      final TextView lastLoginView = (TextView) panelInfoCard.findViewById(R.id.lastLogin);
      if (lastLogin != null)
      {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

        lastLoginView.setVisibility(View.VISIBLE);
        // Date and time use the device's locale formats and are joined by one space.
        lastLoginView.setText(String.format("%s %s", dateFormat.format(lastLogin), timeFormat.format(lastLogin)));
      } else
      {
        lastLoginView.setVisibility(View.GONE);
      }
      panelInfoCard.findViewById(R.id.panelCard).setOnClickListener(v -> {
        // Passes the database record id, not the panel id shown on the card; goToPinCodeScreen
        // looks the record up again by this id.
        goToPinCodeScreen(v, panelStatus.getId());
      });
        panelInfoCard.findViewById(R.id.moreButton).setOnClickListener(v -> {
          PopupMenu popupMenu = new PopupMenu(getActivity(), v);
          popupMenu.inflate(R.menu.panel_card_menu);
          popupMenu.setOnMenuItemClickListener(item -> {
            boolean success = true;
            switch (item.getItemId())
            {
              case R.id.edit:
                editPanel(panelStatus.getId());
                break;
              case R.id.remove:
                removePanel(panelStatus.getId());
                break;
              default:
                success = false;
                break;
            }
            // Unknown menu items return false, so the menu reports them as not handled.
            return success;
          });
          popupMenu.show();
        });
      panelsCardContainer.addView(panelInfoCard);
    }
  }

  private void editPanel(String dbPanelId)
  {
    DialogFragment dialogFragment = AddEditPanelDialogFragment.createInstance(dbPanelId);
    // Targets this fragment with request code 0, so a result sent back with that code reaches
    // onActivityResult and reloads the cards.
    dialogFragment.setTargetFragment(this, REQUEST_RELOAD_AVAILABLE_PANELS);
    dialogFragment.show(getFragmentManager(), null);
  }

  private void removePanel(String dbPanelId)
  {
    new AlertDialog.Builder(getActivity())
        .setTitle(R.string.remove_panel_title)
        .setMessage(R.string.remove_panel_message)
        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
          // The list is rebuilt only after the user confirms, so the removed card disappears at
          // once.
          panelStatusDAO.removePanel(dbPanelId);
          reloadAvailablePanels();
        })
        .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
        .show();
  }

  @Override
  public void onResume()
  {
    // Zero means the listener has no pending error; any other value is a string resource shown in
    // the title.
    int lastErrorTextRes = mListener.getLastErrorTextRes();
    if (lastErrorTextRes != 0)
    {
      setPanelError(lastErrorTextRes);
    }

    super.onResume();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Hides the soft keyboard from whichever view still has focus as the fragment pauses.
    View view = getActivity().getCurrentFocus();
    if (view != null)
    {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    if (mDataManager != null)
    {
      // Detaches this fragment from a still-running check so dataFinishedLoading is not called
      // once the view is gone.
      mDataManager.removeCallbacks(this);
    }
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    mListener = null;
  }

  public void setHostName(String hostName)
  {
    hostAddressTextView.setText(hostName);
  }

  /**
   * Adds a watcher that clears the view's error on every text change, so a shown error lasts only
   * until the user edits the field.
   */
  public static void setErrorCleaner(final TextView textView)
  {
    textView.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        textView.setError(null);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    });
  }

  @OnClick(R.id.fab_add_panel)
  public void onAddPanel(View view)
  {
    DialogFragment dialogFragment = AddEditPanelDialogFragment.createInstance();
    dialogFragment.setTargetFragment(this, REQUEST_RELOAD_AVAILABLE_PANELS);
    dialogFragment.show(getFragmentManager(), null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only request code 0 is handled, and the cards are reloaded whatever the result code is.
    switch (requestCode)
    {
      case REQUEST_RELOAD_AVAILABLE_PANELS:
        reloadAvailablePanels();
        break;
      default:
        break;
    }
  }

  /**
   * Flow: offline check, host validation, terms check, panel lookup, then a server version request
   * and finally the panel check.
   */
  public void goToPinCodeScreen(final View view, final String idOfPanel)
  {
    if (!InternetConnectionHelper.isOnline(getContext()))
    {
      // Returns before the view is disabled, so nothing needs re-enabling here.
      titleTextView.setText(R.string.no_internet_access);
      return;
    }
    // Returns null after showing a host error; that null then makes isLoginDataValid fail below.
    final String hostAddress = validateAndGetHostAddress();

    // Only shows the error; the login is blocked by the second isChecked test further down.
    if (!termsOfUseCheckBox.isChecked())
    {
      setCheckBoxError(R.string.you_must_accept_the_terms);
    }

    final PanelStatus panelStatus = panelStatusDAO.getById(idOfPanel);
    if (panelStatus == null)
    {
      setPanelError(R.string.cant_find_requested_panel_info);
    } else if (isLoginDataValid(hostAddress, panelStatus.getPanelId()) && termsOfUseCheckBox.isChecked())
    {
      // The chosen host and panel are saved before any network call, so they are stored even if
      // the request then fails.
      mLoginPrefs.setHostAddress(hostAddress);
      mLoginPrefs.setPanelId(panelStatus.getPanelId());
      mLoginPrefs.setPanelAlias(panelStatus.getPanelAlias());
      mLoginPrefs.setDbPanelId(panelStatus.getId());

      Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(HttpUrl.parse("https://" + hostAddress))
          .client(BaseDataManager.getOkHttpClient())
          .addConverterFactory(GsonConverterFactory.create())
          .build();

      CheckServerVersion checkServerVersion = retrofit.create(CheckServerVersion.class);
      showProgress();
      // Disabled while the request runs so the same card cannot start a second login; every path
      // that finishes the request turns it back on.
      view.setEnabled(false);
      checkServerVersion.version().enqueue(new Callback<Versions>()
      {
        @Override
        public void onResponse(Call<Versions> call, Response<Versions> response)
        {
          int responseCode = response.code();
          // Any 2xx counts as success, e.g. 204; a 304 or 404 falls through to the fixed version
          // list.
          if (responseCode < 300 && responseCode >= 200)
          {
            Versions versionsResponse = response.body();
            // This server message stops the login and shows the update dialog instead of checking
            // the panel.
            if ("upgrade_to_connect_alarm".equalsIgnoreCase(versionsResponse.getUserMessage()))
            {
              UpdateAppDialog.makeUpdateToConnectAlarmDialog(getActivity()).show();
              hideProgress();
              view.setEnabled(true);
              return;
            }
            List<String> restVersions = versionsResponse.getRestVersions();
            String[] serverVerionsArray = new String[restVersions.size()];
            mLoginPrefs.setServerVersions(restVersions.toArray(serverVerionsArray));
          } else
          {
            // A non-2xx reply is treated as a server that supports only version "2.0".
            mLoginPrefs.setServerVersions(new String[]{"2.0"});
          }

          // If the fragment is no longer visible, it returns before checking the panel or touching
          // its views.
          if (!isVisible())
          {
            return;
          }

          try
          {
            checkPanelAvailability(panelStatus.getPanelId());
          } catch (UnsupportedServerException e)
          {
            // The server's versions are not supported by the data manager, so the user is asked to
            // update the app.
            UpdateAppDialog.makeUpdateAppDialog(getActivity()).show();
          }
          hideProgress();
          view.setEnabled(true);
        }

        @Override
        public void onFailure(Call<Versions> call, Throwable t)
        {
          if (!isVisible())
          {
            return;
          }
          // An SSL failure is reported as a wrong address; any other failure as an unreachable
          // host.
          if (t instanceof SSLException)
          {
            setHostError(R.string.wrong_host_address);
          } else
          {
            setHostError(R.string.host_is_unreachable);
          }
          hideProgress();
          view.setEnabled(true);
        }
      });
    } else
    {
      // Validation failed before the view was disabled, so this just leaves it enabled.
      view.setEnabled(true);
    }
  }

  /**
   * Only the most recent manager is kept; onDestroyView and each new check detach this fragment
   * from it.
   */
  private LoginDataManager mDataManager;

  private void checkPanelAvailability(final String idOfPanel)
  {
    // Detaches from any earlier manager so only the newest check can report to
    // dataFinishedLoading.
    if (mDataManager != null)
    {
      mDataManager.removeCallbacks(this);
    }
    mDataManager = new LoginDataManager(getContext(), mLoginPrefs);
    mDataManager.addCallbacks(this);
    mDataManager.checkPanelAvailability(idOfPanel);
  }

  /**
   * Runs the checks in order and stops at the first failure, showing "incorrect address format"
   * for every rule after the empty check.
   */
  @Nullable
  private String validateAndGetHostAddress()
  {
    String hostAddress = getHostAddress();
    if (TextUtils.isEmpty(hostAddress))
    {
      setHostError(R.string.host_address_is_missing);
      hostAddress = null;
    } else
    {
      Log.d(TAG, "Match domain name");
      if (!BackportedPatterns.DOMAIN_NAME.matcher(hostAddress).matches())
      {
        setHostError(R.string.incorrect_address_format);
        hostAddress = null;
      } else
      {
        Log.d(TAG, "Match domain length");
        if (!DOMAIN_LENGTH.matcher(hostAddress).matches())
        {
          setHostError(R.string.incorrect_address_format);
          hostAddress = null;
        } else
        {
          Log.d(TAG, "Match host address length");
          // Each label may pass the rule above while the whole address is still too long, e.g. a
          // 257-character address of short labels.
          if (hostAddress.length() > MAX_HOST_ADDRESS_LENGTH)
          {
            setHostError(R.string.incorrect_address_format);
            hostAddress = null;
          } else
          {
            Log.d(TAG, "Match host name can be parsed to HttpUrl");
            // A last check that okhttp can turn the address into an https URL, the same form the
            // Retrofit base URL uses.
            HttpUrl hostUrl = HttpUrl.parse("https://" + hostAddress);
            if (hostUrl == null)
            {
              setHostError(R.string.incorrect_address_format);
              hostAddress = null;
            } else
            {
              Log.d(TAG, "Finished validation");
            }
          }
        }
      }
    }
    return hostAddress;
  }

  @NonNull
  private String getHostAddress()
  {
    // Lowercased, so the same host typed in any case is validated and saved the same way.
    return hostAddressTextView.getText().toString().toLowerCase();
  }

  @OnClick(R.id.termsOfUseTextView)
  public void showUserAgreement()
  {
    mListener.showUserAgreement();
  }

  /**
   * A null host, as validateAndGetHostAddress returns after a failure, or an empty panel id gives
   * false.
   */
  public static boolean isLoginDataValid(@Nullable String hostAddress, @Nullable String panelId)
  {
    return hostAddress != null && !TextUtils.isEmpty(panelId) &&
        BackportedPatterns.DOMAIN_NAME.matcher(hostAddress).matches();
  }

  @Override
  public void dataStartedLoading()
  {
    showProgress();
  }

  @Override
  public void dataFinishedLoading()
  {
    // Results that arrive while the fragment is not resumed are ignored.
    if (isResumed())
    {
      hideProgress();
      BaseStatusDataManager.Result result = mDataManager.getResult();
      switch (result)
      {
        case OK:
          SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
          // Acceptance is stored only here, after the panel check succeeds, which is what
          // onCreateView later restores.
          sharedPref.edit().putBoolean(TERMS_OF_USE_ACCEPTED, true).apply();
          mListener.onPanelExists(false);
          break;
        case WRONG_PANEL_ID:
          setPanelError(R.string.wrong_panel_id);
          break;
        case HOST_NOT_ACCESSIBLE:
          setHostError(R.string.wrong_host_address);
          break;
        case NETWORK_PROBLEM:
          titleTextView.setText(R.string.host_is_unreachable);
          break;
        case HTTP_PROBLEM:
          // HTTP errors are told apart by status code; codes not listed leave the screen
          // unchanged.
          switch (mDataManager.getCode())
          {
            case 503:
              setHostError(R.string.host_is_unreachable);
              break;
            case 443:
              setPanelError(R.string.session_limit_message);
              break;
            case 445:
              setPanelError(R.string.wrong_panel_id);
              break;
            case 448:
              setPanelError(R.string.panel_is_not_authorized);
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Looks up the dialog by tag first, so repeated calls show at most one progress dialog.
   */
  private void showProgress()
  {
    Fragment progressDialog = getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
    if (progressDialog == null)
    {
      new ProgressDialogFragment().show(getChildFragmentManager(), "ProgressDialogFragment");
    }
  }

  private void hideProgress()
  {
    Fragment progressDialog = getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
    // Dismisses while allowing state loss, so it still works when the fragment's state has already
    // been saved.
    if (progressDialog != null)
    {
      ((DialogFragment) progressDialog).dismissAllowingStateLoss();
    }
  }

  /**
   * Host errors are shown both on the address field and in the title.
   */
  private void setHostError(@StringRes int resId)
  {
    hostAddressTextView.setError(getString(resId));
    titleTextView.setText(resId);
  }

  /**
   * Panel errors have no input field, so only the title shows them.
   */
  private void setPanelError(@StringRes int resId)
  {
    titleTextView.setText(resId);
  }

  private void setCheckBoxError(@StringRes int resId)
  {
    // The error is set on the terms text and is cleared by the checkbox listener set in
    // onCreateView.
    termsOfUseTextView.setError(getString(resId));
    titleTextView.setText(resId);
  }
}
