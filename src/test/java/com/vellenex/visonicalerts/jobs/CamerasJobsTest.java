/*
 * Drives the cameras screen against the panel server held by the base test. Each test opens the
 * cameras list or an alarm's cameras, taps rows and buttons, and checks what the views, the media
 * player shadow, the toasts and the panel's data show. The field cameras holds the fragment found
 * last, and row, text, actions and share all read inside its view, so one of the open helpers or a
 * waitForFragment call must set it first. Every tap goes through tap, which lets posted work run
 * before the next step. The nested MediaScanner shadow answers scans at once, which lets sharing
 * reach the send intent.
 */
package com.vellenex.visonicalerts.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.visonicalerts.AppTest;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.cameras.pir.PirCamerasLoader;
import com.vellenex.visonicalerts.data.cameras.pir.commands.LoadVideoDataCommand;
import com.vellenex.visonicalerts.data.cameras.pir.commands.ShareVideoCommand;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.EventV4;
import com.vellenex.visonicalerts.data.model.VideoProcessStatus;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.module.cameras.CameraCommand;
import com.vellenex.visonicalerts.module.cameras.CamerasLoader;
import com.vellenex.visonicalerts.module.cameras.VideoSharingProvider;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

/** The cameras, their videos on demand, an alarm's cameras and sharing a video. */
public class CamerasJobsTest extends AppTest {
    /**
     * Set by openCameras, openAlarm and some tests directly; row, text, actions and share look
     * inside its view, so they cannot be used while it is still null.
     */
    private CamerasFragment cameras;

    @Test
    public void theCamerasAreListedWithTheirPreviews() {
        openCameras();
        for (String location : new String[]{"Hall", "Garage"}) {
            ImageView preview = (ImageView) row(location).findViewById(R.id.camera_preview);
            // The switch to CENTER_CROP is taken as the sign that the row's preview image has been
            // set.
            waitFor(location + "'s preview", () -> preview.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Test
    public void aPanelWithNoCamerasSaysSo() {
        // The cameras are emptied before login, so the very first load already gets an empty list.
        server.getPanel().cameras.clear();
        loginAsMaster();
        click(R.id.camerasButton);
        cameras = waitForFragment(CamerasFragment.class);
        View empty = cameras.getView().findViewById(R.id.empty_list_view);
        waitFor("the empty message", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSelectedCameraShowsItsFramesAndPlaysItsVideo() {
        Camera hall = server.getPanel().cameras.get(0);
        // The expected source is the clip path on the panel server's host with the camera's
        // timestamp as preventCache, so the assertion after the video tap also checks that query
        // parameter.
        DataSource video = DataSource.toDataSource(HttpUrl.parse("https://" + server.getHostAddress()
                + "/media/vod_7.webm").newBuilder().addQueryParameter("preventCache", hall.timestamp).build().toString());
        openCameras();
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // A one-element array lets the lambda keep the shadow of the next MediaPlayer the app
        // creates; the listener is set before any tap that could create one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        select("Hall");
        waitForFrames();
        assertEquals("Zone 7, Hall", text(R.id.camera_id).getText().toString());
        ViewPager frames = (ViewPager) cameras.getView().findViewById(R.id.frames_pager);
        // A pager child with FIT_CENTER is taken as the first frame having loaded.
        waitFor("the first frame", () -> frames.getChildCount() > 0
                && ((ImageView) frames.getChildAt(0)).getScaleType() == ImageView.ScaleType.FIT_CENTER);

        tap(cameras.getView().findViewById(R.id.video_mode_button));
        assertEquals(video, player[0].getDataSource());
        // PAUSED is taken as the player being prepared; only after that is play tapped, and
        // STARTED confirms the tap reached the player.
        waitFor("the video ready", () -> player[0].getState() == ShadowMediaPlayer.State.PAUSED);
        tap(cameras.getView().findViewById(R.id.play_button));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    @Test
    public void aVideoOnDemandKeepsTheCameraBusyUntilItsFramesShow() {
        // A 3000 ms processing delay keeps the video job running long enough for the list's next
        // poll, reached by the five-second idle below, to see the camera busy.
        server.getPanel().processDelay = 3000;
        openCameras();
        select("Garage");
        // Garage offers one command; until it shows in the actions container the camera's data has
        // not loaded, and the frames counter still reads unknown.
        waitFor("the commands", () -> actions().getChildCount() == 1);
        assertEquals(activity.getString(R.string.unknown), text(R.id.frames_count).getText().toString());
        View makeVideo = actions().getChildAt(0);
        tap(makeVideo);
        // The button is disabled while its request runs, so it being enabled again marks the
        // server's answer.
        waitFor("the request", makeVideo::isEnabled);
        // The list's next poll finds the camera busy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View vodProgress = cameras.getView().findViewById(R.id.vod_running_progress);
        waitFor("the camera busy", () -> vodProgress.getVisibility() == View.VISIBLE);
        // While busy, the camera's row shows the loading text in place of a time.
        assertEquals(activity.getString(R.string.loading), ((TextView) row("Garage").findViewById(R.id.time)).getText().toString());

        // A second request on the busy camera is refused locally with a toast.
        tap(actions().getChildAt(0));
        assertEquals(activity.getString(R.string.video_on_demand_has_already_started), ShadowToast.getTextOfLatestToast());

        // Frames may come while the camera still counts as busy; the list's next poll ends that.
        waitFor("the video made", () -> vodProgress.getVisibility() == View.GONE);
        waitForFrames();
    }

    @Test
    public void aVideoOnDemandTheServerRefusesShowsItsReason() {
        openCameras();
        select("Garage");
        waitFor("the commands", () -> actions().getChildCount() == 1);
        // Disconnecting only after the commands loaded makes the server refuse the request itself;
        // the toast carries its message and the camera's status stays null, so no process was
        // started.
        server.getPanel().connected = false;
        View makeVideo = actions().getChildAt(0);
        tap(makeVideo);
        waitFor("the refusal", makeVideo::isEnabled);
        assertEquals("Panel is not connected", ShadowToast.getTextOfLatestToast());
        assertNull(server.getPanel().cameras.get(1).status);
    }

    @Test
    public void anAlarmShowsTheVideoOfItsCamera() {
        openAlarmCameras();
        assertEquals("Zone 7, Hall", text(R.id.camera_id).getText().toString());

        // A video on demand asked from the alarm opens that camera on the cameras screen.
        tap(actions().getChildAt(0));
        // The lambda reassigns cameras on each check, so it ends up holding the cameras fragment
        // under MainFragment rather than the alarm's one, and later text calls read that screen.
        waitFor("the cameras screen", () -> (cameras = waitForFragment(CamerasFragment.class)).getParentFragment() instanceof MainFragment);
        // text can be null while the new screen's view is built, hence the check before reading
        // it.
        waitFor("camera 7 open", () -> text(R.id.camera_id) != null && "Zone 7, Hall".contentEquals(text(R.id.camera_id).getText()));
    }

    @Test
    public void anAlarmsCamerasTheServerRefusesAtFirstShowOnTheNextPoll() {
        // The alarm with video has its flag cleared before opening, so the first request for its
        // cameras is refused.
        EventV4 alarm = server.getPanel().events.stream().filter(event -> event.video).findFirst().get();
        alarm.video = false;
        openAlarm();
        // A wall-clock second passes so the refused request has been answered before the flag is
        // set back.
        long refused = System.currentTimeMillis() + 1000;
        waitFor("the refusal", () -> System.currentTimeMillis() > refused);
        // Restored under the panel's lock, as the other changes to live panel data are made.
        synchronized (server.getPanel()) {
            alarm.video = true;
        }
        // Advancing the main looper by five seconds lets the next poll run; row then waits until
        // Hall is listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        row("Hall");
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void sharingAVideoDownloadsItAndSendsTheFile() throws Exception {
        openCameras();
        // A camera with no video yet says so, whether or not the permission is granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select("Garage");
        waitFor("the commands", () -> actions().getChildCount() == 1);
        share();
        assertEquals(activity.getString(R.string.no_video_yet), ShadowToast.getTextOfLatestToast());
        // Denied again so the next share on Hall, which has a video, can only ask for the
        // permission.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        select("Hall");
        waitForFrames();

        // Without the storage permission the app only asks for it.
        share();
        // The first permission of the last request shows the app asked for storage rather than
        // sharing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, sharing downloads the clip and starts a chooser whose send
        // intent carries the formatted body and the file.
        share();
        Intent send = sent();
        assertEquals(activity.getString(R.string.vod_recorded_email_body_format, "123456"), send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a file uri, so its path is read back from disk.
        File video = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] webm = {0x1A, 0x45, (byte) 0xDF, (byte) 0xA3};
        // The downloaded file's first four bytes must equal this array.
        assertArrayEquals(webm, Arrays.copyOf(Files.readAllBytes(video.toPath()), 4));
    }

    /** A camera's video load that finds no clip replaces the clip an earlier load found: there is nothing to share. */
    @Test
    public void aCameraWhoseClipIsGoneHasNothingToShare() {
        loginAsMaster();
        List<String> shared = new ArrayList<>();
        // A loader built directly on the service for the logged-in prefs, with a provider that
        // records each shared path instead of starting an activity.
        CamerasLoader loader = new PirCamerasLoader(BaseDataManager.initVellenexService(LoginPrefs.getInstance(activity)),
                new VideoSharingProvider() {
                    @Override
                    public void shareVideo(String videoFilePath, String caption) {
                        shared.add(videoFilePath);
                    }

                    @Override
                    public void shareVideo(String videoFilePath, String caption, int width, int height) {
                        shared.add(videoFilePath);
                    }
                });
        loader.loadCameras();
        waitFor("the cameras", () -> loader.getCameras() != null);
        com.vellenex.visonicalerts.module.cameras.Camera hall = loader.getCameras().get(0);
        // While the clip exists, a video load and then a share both succeed, recording exactly one
        // path.
        assertNull(run(hall, LoadVideoDataCommand.class));
        assertNull(run(hall, ShareVideoCommand.class));
        assertEquals(1, shared.size());

        synchronized (server.getPanel()) {
            // START is set under the panel's lock so the next load finds no clip.
            server.getPanel().cameras.get(0).status = VideoProcessStatus.START;
        }
        assertNull(run(hall, LoadVideoDataCommand.class));
        // The second load clears the clip found before, so sharing fails with the no-video text
        // and the recorded count stays at one.
        assertEquals(activity.getString(R.string.no_video_yet), run(hall, ShareVideoCommand.class));
        assertEquals(1, shared.size());
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void sharingAnAlarmVideoNamesItsEvent() {
        openAlarmCameras();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share();
        // The body names the alarm label, the fixed string 123456 and the datetime of the panel's
        // first alarm.
        assertEquals(activity.getString(R.string.video_recorded_email_body_format, activity.getString(R.string.alarm),
                "123456", server.getPanel().alarms.get(0).datetime), sent().getStringExtra(Intent.EXTRA_TEXT));
    }

    private void openCameras() {
        loginAsMaster();
        click(R.id.camerasButton);
        cameras = waitForFragment(CamerasFragment.class);
        // Waiting for the Hall row means callers start with the list loaded.
        row("Hall");
    }

    /** From the alarms screen, the cameras of the alarm in zone 7, its camera open. */
    private void openAlarmCameras() {
        openAlarm();
        select("Hall");
        waitForFrames();
    }

    /** From the alarms screen, the cameras screen of the alarm in zone 7. */
    private void openAlarm() {
        loginAsMaster();
        click(R.id.alarmsButton);
        waitForText("Zone 7");
        View view = textContaining("Zone 7");
        // The matching text has no click listener itself, so the loop climbs to the nearest
        // ancestor with one, the view a tap must hit.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
        cameras = waitForFragment(CamerasFragment.class);
    }

    /** Runs the camera's command to its end: null when it succeeds, else the reason it gives. */
    private String run(com.vellenex.visonicalerts.module.cameras.Camera camera, Class<? extends CameraCommand> command) {
        boolean[] finished = {false};
        String[] reason = {null};
        // Arrays let the anonymous callback hand results to this method, which reads them only
        // after finished is set.
        camera.getCommand(command).execute(new CameraCommand.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(boolean isSuccess, String errorMessage) {
                // A failure with a null message becomes the text "null" through String.valueOf, so
                // a failure never reads as success.
                reason[0] = isSuccess ? null : String.valueOf(errorMessage);
                finished[0] = true;
            }

            @Override
            public void onFinish(boolean isSuccess, int errorResourceId) {
                // A failure given as a resource id is resolved to its string, so callers compare
                // text either way.
                reason[0] = isSuccess ? null : activity.getString(errorResourceId);
                finished[0] = true;
            }
        });
        // Either onFinish overload ends the wait; onStart leaves the flags alone.
        waitFor(command.getSimpleName(), () -> finished[0]);
        return reason[0];
    }

    /** The list row of the camera at that location. */
    private View row(String location) {
        RecyclerView list = (RecyclerView) cameras.getView().findViewById(R.id.list);
        View[] found = new View[1];
        // Only children the RecyclerView has laid out are searched, and the location must match
        // exactly, so the lambda is retried until such a row appears.
        waitFor("the camera at " + location, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.location);
                if (text != null && location.contentEquals(text.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void select(String location) {
        tap(row(location));
    }

    private void waitForFrames() {
        // The counter reading exactly 1/3 is taken as the frames having loaded; the null check
        // covers a view not yet built.
        waitFor("the frames", () -> text(R.id.frames_count) != null && "1/3".contentEquals(text(R.id.frames_count).getText()));
    }

    /** Taps and lets the tap's posts run: ButterKnife takes no further click until its post has run. */
    private void tap(View view) {
        // The check makes a tap on a disabled view fail the test instead of counting as done.
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    private TextView text(int id) {
        return (TextView) cameras.getView().findViewById(id);
    }

    private ViewGroup actions() {
        return (ViewGroup) cameras.getView().findViewById(R.id.actions_container);
    }

    private void share() {
        tap(cameras.getView().findViewById(R.id.moreButton));
        // The first popup item is the share entry.
        choosePopupItem(0);
    }

    /** The intent the share chooser offers. */
    private Intent sent() {
        Intent[] chooser = new Intent[1];
        // Started activities are pulled one at a time until a chooser shows, so any started before
        // it are skipped.
        waitFor("the share chooser", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The send intent is the chooser's EXTRA_INTENT and must be ACTION_SEND.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The device's media scanner: a scanned file is known by its own uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // The listener runs for each path right away on the calling thread with that path's
            // file uri; context and mime types are not used.
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }
}
