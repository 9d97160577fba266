package com.vellenex.visonicalerts;

import com.vellenex.visonicalerts.ui.fragments.LoginUserCodeFragment;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import panelserver.Panel;

/**
 * The start (README): the host's part only. Starts the stand-in panel server, opens MainActivity as
 * the launcher does, and prints what the screen shows and what to type in. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        launch();
        for (Panel panel : server.getPanels()) {
            System.out.println("Panel server: " + server.getHostAddress() + "  panel id: " + panel.panelId
                    + "  master user code: " + panel.userCodes.get(1));
        }
        System.out.println("Screen: " + screenText());
        String[] panelIds = System.getProperty("panel", "").split(",");
        String[] codes = System.getProperty("code", "").split(",");
        if (panelIds[0].isEmpty()) {
            return;
        }
        for (String panelId : panelIds) {
            addPanel("Panel " + panelId, panelId);
        }
        String refused = activity.getString(R.string.wrong_panel_id);
        for (int i = 0; i < panelIds.length && i < codes.length; i++) {
            // The first panel is chosen on the panel list, the others from the drawer of the main screen.
            if (i == 0) {
                choosePanel(server.getHostAddress(), true);
            } else {
                switchTo(panelIds[i]);
            }
            waitFor("an answer", () -> current() instanceof LoginUserCodeFragment || screenText().contains(refused)
                    || refused.equals(ShadowToast.getTextOfLatestToast()));
            System.out.println("Screen: " + screenText() + (current() instanceof LoginUserCodeFragment ? "" : " | " + refused));
            if (codes[i].isEmpty() || !(current() instanceof LoginUserCodeFragment)) {
                return;
            }
            enterCode(codes[i]);
            waitFor("the main screen", () -> current() instanceof MainFragment
                    || screenText().contains(activity.getString(R.string.wrong_password_message)));
            System.out.println("Screen: " + screenText());
        }
    }
}
