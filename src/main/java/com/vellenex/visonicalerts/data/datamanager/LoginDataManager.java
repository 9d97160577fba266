/*
 * Checks a panel ID with the server, then logs in and gathers account details into LoginPrefs.
 * checkPanelAvailability stores the panel ID only when the reply is "true", and doLogin reads that
 * stored ID to build its LoginRequest, so the check has to come before login. After the token is
 * saved, the REST-version flags on LoginPrefs decide whether the master-user, active-users and
 * panel-info requests follow. Each request is preceded by loadStarted, its callback ends in the
 * base success, and outcomes are reported through mResult.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.ActiveUsersInfo;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.LoginRequest;
import com.vellenex.visonicalerts.data.model.MasterUserInfo;
import com.vellenex.visonicalerts.data.model.PanelInfo;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

import retrofit2.Response;

public class LoginDataManager extends BaseStatusDataManager {

    /**
     * Stored as the total users count when the panel supports neither REST v3 nor v4, since then
     * no active-users request is made.
     */
    public static final int DEFAULT_TOTAL_USERS_COUNT = 48;
    private static final boolean DEFAULT_IS_MASTER_USER = true;

    public LoginDataManager(Context context, LoginPrefs loginPrefs) {
        super(context, loginPrefs);
    }

    public void checkPanelAvailability(final String panelId) {
        final VellenexService vellenexService = getVellenexService();
        loadStarted();
        vellenexService.isPanelExists(panelId).enqueue(new BaseCallback<ContentResponse>(this) {
            @Override
            public void success(ContentResponse data) {
                // The reply content is compared as a string: content printing "true" gives OK and
                // stores panelId, "false" gives WRONG_PANEL_ID, and any other text gives
                // UNEXPECTED_PROBLEM.
                switch (data.content.toString()) {
                    case "true":
                        mResult = Result.OK;
                        mLoginPrefs.setPanelId(panelId);
                        break;
                    case "false":
                        mResult = Result.WRONG_PANEL_ID;
                        break;
                    default:
                        mResult = Result.UNEXPECTED_PROBLEM;
                        break;
                }
                // mResult is assigned before the base success runs, so the base callback sees the
                // result of this check.
                super.success(data);
            }
        });
    }

    public void doLogin(String userCode, String userId) {
        final VellenexService vellenexService = getVellenexService();
        // The panel ID comes from the value checkPanelAvailability saved on a successful check;
        // the last argument is a fixed string passed as is.
        LoginRequest loginRequest = new LoginRequest(userId, userCode,
                mLoginPrefs.getPanelId(), "com.vellenex.TSTT");
        loadStarted();
        vellenexService.login(loginRequest).enqueue(new BaseCallback<ContentResponse>(this) {
            @Override
            public void success(ContentResponse data) {
                String token = data.content.toString();
                mLoginPrefs.login(token);

                // Either v3 or v4 support starts the master-user request. Only v4 also starts the
                // panel-info request, which is enqueued at once and runs alongside it rather than
                // after it.
                if (mLoginPrefs.isRestV3Supported() || mLoginPrefs.isRestV4Supported()) {
                    loadStarted();
                    vellenexService.isMasterUser().enqueue(new BaseCallback<MasterUserInfo>(LoginDataManager.this) {
                        @Override
                        protected void success(MasterUserInfo data) {
                            boolean isMasterUser = data.is_master_user;

                            mLoginPrefs.setMasterUser(isMasterUser);
                            // Only master users fetch the active-users count; that nested request
                            // is the one that sets mResult to OK on this path.
                            if (isMasterUser) {
                                loadActiveUsersInfo();
                            }

                            super.success(data);
                        }
                    });
                    if (mLoginPrefs.isRestV4Supported()) {
                        loadStarted();
                        vellenexService.generalPanelInfo().enqueue(new BaseCallback<PanelInfo>(LoginDataManager.this) {
                            @Override
                            protected void success(PanelInfo data) {
                                mLoginPrefs.setPanelInfo(data);
                                super.success(data);
                            }
                        });
                    }
                } else {
                    // Without v3 or v4 the account is treated as master with 48 users, and the
                    // result is OK at once with no further requests.
                    mLoginPrefs.setMasterUser(DEFAULT_IS_MASTER_USER);
                    mLoginPrefs.setTotalUsersCount(DEFAULT_TOTAL_USERS_COUNT);
                    mResult = Result.OK;
                }
                // The follow-up requests above have only been enqueued, so this runs before any of
                // their replies arrive.
                super.success(data);
            }

            // Lives on the login callback so it can reach the vellenexService captured in doLogin.
            private void loadActiveUsersInfo() {
                loadStarted();
                vellenexService.activeUsersInfo().enqueue(new BaseCallback<ActiveUsersInfo>(LoginDataManager.this) {
                    @Override
                    protected void success(ActiveUsersInfo data) {
                        mLoginPrefs.setTotalUsersCount(data.total_users_count);
                        mResult = Result.OK;
                        super.success(data);
                    }
                });
            }

            @Override
            protected void failure(Response<ContentResponse> errorBody) {
                super.failure(errorBody);
            }
        });
    }
}
