/*
 * Robolectric tests launch MainActivity with a VIEW intent for a fake 2000 ms sound and check
 * playback, the seek bar, the pause, restart and close buttons, and cleanup. Each test calls
 * open() first, which registers the fake sound, starts the activity and keeps its player. wait()
 * then moves the main looper's fake clock forward so that scheduled work runs.
 */
package com.zenredex.opensound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SOUND = "file:///a.mp3";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MediaPlayer player;

    /** Starts the activity as Android does for a VIEW intent on a sound 2000 ms long. */
    private void open() {
        // The shadow player reports a 2000 ms duration with no preparation delay, and the expected
        // positions in every test rest on this length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(SOUND), "audio/mpeg");
        // This proves the manifest routes such an intent to MainActivity, so the tests cover the
        // real launch path.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        controller = Robolectric.buildActivity(MainActivity.class, view).setup();
        activity = controller.get();
        player = activity.player;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensAndPlays() {
        open();
        assertTrue(player.isPlaying());
    }

    @Test
    public void unreadableSoundShowsToastAndCloses() {
        // This must be registered before open() so that setting this data source throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SOUND), new IOException());
        open();
        assertEquals("Cannot open sound.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Drives the finishing activity through pause and stop, as Android would after finish().
        controller.pause().stop();
    }

    @Test
    public void seekBarFollowsPlayback() {
        open();
        wait(1000);
        // 1000 ms into a 2000 ms sound gives 50, so progress here counts from 0 to 100.
        assertEquals(50, activity.seekBar.getProgress());
    }

    @Test
    public void pauseToggles() {
        open();
        click(R.id.pause_button);
        assertFalse(player.isPlaying());
        click(R.id.pause_button);
        assertTrue(player.isPlaying());
    }

    @Test
    public void pauseWorksAfterReturning() {
        open();
        // The player is read again from the activity below, not from the field stored by open().
        controller.pause().stop().restart().resume();
        click(R.id.pause_button);
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void restartPlaysFromStart() {
        open();
        wait(1000);
        click(R.id.pause_button);
        click(R.id.restart_button);
        // A zero wait runs only tasks already due, without moving the clock.
        wait(0);
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.isPlaying());
    }

    @Test
    public void releasingSeekBarJumpsThereAndPlays() {
        open();
        click(R.id.pause_button);
        activity.seekBar.setProgress(25);
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
        wait(0);
        // 25 out of 100 of 2000 ms gives 500 ms.
        assertEquals(500, player.getCurrentPosition());
        assertTrue(player.isPlaying());
    }

    @Test
    public void closeReleasesPlayerAndEndsTimer() {
        open();
        click(R.id.close_button);
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        wait(1000);
        // Zero means nothing is left scheduled on the looper, so the periodic seek bar update has
        // stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
