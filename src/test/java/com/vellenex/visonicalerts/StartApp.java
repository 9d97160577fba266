package com.vellenex.visonicalerts;

import org.junit.Test;

/**
 * The start (README): the host's part only. Starts the stand-in panel server, opens MainActivity as
 * the launcher does, and prints what the screen shows and what to type in. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        launch();
        System.out.println("Panel server: " + server.getHostAddress() + "  panel id: " + server.getPanel().panelId
                + "  master user code: " + server.getPanel().userCodes.get(1));
        System.out.println("Screen: " + screenText());
        String panelId = System.getProperty("panel");
        if (panelId != null) {
            addPanel("Panel " + panelId, panelId);
            choosePanel(server.getHostAddress(), true);
            waitFor("an answer", () -> !(current() instanceof com.vellenex.visonicalerts.ui.fragments.LoginFragment)
                    || screenText().contains(activity.getString(R.string.wrong_panel_id)));
            System.out.println("Screen: " + screenText());
            String code = System.getProperty("code");
            if (code != null) {
                enterCode(code);
                waitFor("the main screen", () -> current() instanceof com.vellenex.visonicalerts.ui.fragments.MainFragment
                        || screenText().contains(activity.getString(R.string.wrong_password_message)));
                System.out.println("Screen: " + screenText());
            }
        }
    }
}
