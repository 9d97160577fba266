package com.vellenex.visonicalerts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenex.visonicalerts.data.processmonitoring.ActionManager;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.AddEditPanelDialogFragment;
import com.vellenex.visonicalerts.ui.fragments.LoginFragment;
import com.vellenex.visonicalerts.ui.fragments.LoginUserCodeFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.SplashScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import panelserver.PanelServer;

/** Runs the app from MainActivity, as the launcher does, against the stand-in panel server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PanelServer server;
    protected MainActivity activity;
    /** The services the app started, one running instance per class, as Android keeps them. */
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new PanelServer(0).start();
        // Every sound the app names plays on this device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() {
        // Runs what the last taps posted, such as ButterKnife's click re-enabling, which later tests need.
        idle();
        server.stop();
        // Its running flag is static and the sandbox keeps statics from test to test; the app stops it in onPause.
        ActionManager.INSTANCE.stopActionProcessingGracefully();
    }

    /** Opens the launcher activity and waits until the splash has uncovered the panel list. */
    protected MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the panel list", () -> current() instanceof LoginFragment);
        return activity;
    }

    /** Logs in as the user with that code to the stand-in's panel, from the start. */
    protected MainFragment login(String userCode) {
        toUserCodeScreen();
        enterCode(userCode);
        waitFor("the main screen", () -> current() instanceof MainFragment);
        return (MainFragment) current();
    }

    protected void toUserCodeScreen() {
        launch();
        addPanel("Home", server.getPanel().panelId);
        choosePanel(server.getHostAddress(), true);
        waitFor("the user code screen", () -> current() instanceof LoginUserCodeFragment);
    }

    protected MainFragment loginAsMaster() {
        return login(server.getPanel().userCodes.get(1));
    }

    protected void addPanel(String alias, String panelId) {
        click(R.id.fab_add_panel);
        AddEditPanelDialogFragment dialog = waitForFragment(AddEditPanelDialogFragment.class);
        View view = dialog.getDialog().getWindow().getDecorView();
        ((TextView) view.findViewById(R.id.panelAlias)).setText(alias);
        ((TextView) view.findViewById(R.id.panelId)).setText(panelId);
        view.findViewById(R.id.add_panel_button).performClick();
        idle();
    }

    /** Types the host address, sets the terms box and taps the first panel card. */
    protected void choosePanel(String host, boolean acceptTerms) {
        ((TextView) find(R.id.hostAddressTextView)).setText(host);
        ((CheckBox) find(R.id.termsOfUseCheckBox)).setChecked(acceptTerms);
        click(R.id.panelCard);
    }

    protected void enterCode(String code) {
        int[] digits = {R.id.digit0_button, R.id.digit1_button, R.id.digit2_button, R.id.digit3_button,
                R.id.digit4_button, R.id.digit5_button, R.id.digit6_button, R.id.digit7_button,
                R.id.digit8_button, R.id.digit9_button};
        for (char c : code.toCharArray()) {
            click(digits[c - '0']);
        }
        click(R.id.login_button);
    }

    /** The fragment shown in the activity's container. */
    protected Fragment current() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();
        Fragment fragment = fragments.findFragmentById(R.id.fragmentContainer);
        return fragment instanceof SplashScreenFragment ? null : fragment;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForFragment(Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> (found[0] = findFragment(activity.getSupportFragmentManager(), type)) != null
                && found[0].isResumed());
        return (T) found[0];
    }

    private static Fragment findFragment(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = fragment.isAdded() ? findFragment(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    protected View find(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    protected void click(int id) {
        View view = find(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id) + " on screen: " + screenText());
        }
        view.performClick();
        idle();
    }

    /** Picks the item of the popup menu that is open. */
    protected void choosePopupItem(int itemId) {
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                pickFromPopup(i);
                return;
            }
        }
        fail("no such item in the popup menu");
    }

    /** Picks a row of the list popup that is open (popup menus, spinners, drop-down lists). */
    protected void pickFromPopup(int position) {
        ListView list = popupList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ListView) (content instanceof ListView ? content : content.findViewById(android.R.id.list));
    }

    /**
     * Taps the toolbar's menu button and lets the drawer slide open. Nothing draws frames here, so each
     * step does the drawer's per-frame computeScroll.
     */
    protected void openDrawer() {
        ViewGroup toolbar = (ViewGroup) find(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).getId() == View.NO_ID) {
                toolbar.getChildAt(i).performClick();
            }
        }
        waitForOpen((DrawerLayout) find(R.id.drawer), GravityCompat.START);
    }

    /** Taps the toolbar's item with that title as a user does: on the bar, or else in its overflow menu. */
    protected void tapToolbarItem(Toolbar toolbar, int title) {
        String text = activity.getString(title);
        View item = view(toolbar, v -> v instanceof ActionMenuItemView
                && text.contentEquals(((ActionMenuItemView) v).getItemData().getTitle()));
        if (item == null) {
            view(toolbar, v -> v instanceof ActionMenuView.ActionMenuChildView && v instanceof ImageView).performClick();
            idle();
            ListView list = popupList();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                    pickFromPopup(i);
                    return;
                }
            }
            fail("no toolbar item " + text);
        }
        item.performClick();
        idle();
    }

    /** Lets the drawer slide open on that side, doing its per-frame computeScroll. */
    protected void waitForOpen(DrawerLayout drawer, int gravity) {
        waitFor("the drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(gravity);
        });
    }

    /** Opens the drawer's panel list from its header and taps the panel. */
    protected void switchTo(String panelId) {
        openDrawer();
        click(R.id.available_panels_list_toggle);
        tapText(panelId);
    }

    /** Opens the drawer, opens the group and taps its item, the group's items scrolled into view. */
    protected void drawer(int group, int item) {
        openDrawer();
        tapText(activity.getString(group));
        RecyclerView menu = (RecyclerView) find(R.id.drawer_menu);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        tapText(activity.getString(item));
    }

    /** Taps the nearest clickable view around the shown view with that text (or so described), once it shows. */
    protected void tapText(String text) {
        tapWhenShown(text, () -> textView(activity.getWindow().getDecorView(), text));
    }

    protected void tapContaining(String text) {
        tapWhenShown(text, () -> textContaining(text));
    }

    private void tapWhenShown(String text, Supplier<View> finder) {
        View[] found = new View[1];
        waitFor("\"" + text + "\"", () -> (found[0] = finder.get()) != null);
        View view = found[0];
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The first shown view under root that shows that text, or is so described. */
    protected static View textView(View root, String text) {
        return view(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)
                || text.equals(String.valueOf(v.getContentDescription())));
    }

    /** The first shown text view on screen that holds that text. */
    protected View textContaining(String text) {
        return view(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** The first shown view under root that passes the test. */
    protected static View view(View root, Predicate<View> test) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The enabled editable fields under view, in screen order. */
    protected static void collectInputs(View view, List<EditText> found) {
        if (view instanceof EditText && view.isEnabled()) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectInputs(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Every text shown, the activity's and the open dialog's. */
    protected String screenText() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (15 s at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on screen: " + screenText());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Does Android's part for the services the app started: creates each once, then hands it every start. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController controller = services.get(intent.getComponent().getClassName());
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class) Class.forName(intent.getComponent().getClassName()), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(intent.getComponent().getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    protected void waitForText(String text) {
        waitFor("\"" + text + "\"", () -> screenText().contains(text));
    }
}
