package com.zenredex.opensound;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * These main (and only) activity for the app
 */
public class MainActivity extends AppCompatActivity implements Runnable, SeekBar.OnSeekBarChangeListener {

    /**
     * Interval of the progress bar
     */
    private static final int TIMER_INTERVAL = 500;

    /**
     * The media player that will be use to play the sound
     */
    MediaPlayer player;

    /**
     * The handler use for the progress bar timer
     */
    Handler timerHandler;

    /**
     * Then progress bar that is use to show the audio playback
     */
    SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialise
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Link to elements
        timerHandler = new Handler();
        seekBar = findViewById(R.id.progress_bar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }

        // Open the media player
        initialisePlayer();
    }

    /**
     * Initialise the player with the appropriate sound
     */
    private void initialisePlayer() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        player = new MediaPlayer();
        try {
            player.setDataSource(getApplicationContext(), uri);
            player.prepare();
            player.start();
            // The first tick is posted only after playback starts, so a failed open schedules no
            // timer.
            timerHandler.postDelayed(this, TIMER_INTERVAL);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Cannot open sound.", Toast.LENGTH_SHORT).show();
            // Nothing can be played, so release the unprepared player and close.
            player.release();
            player = null;
            finish();
        }
    }

    @Override
    public void run() {
        if (player != null){
            int duration = player.getDuration();
            // The position is in milliseconds, like getDuration().
            int position = player.getCurrentPosition();
            // A zero duration would make the division throw.
            if (seekBar != null && duration != 0) {
                // Multiplying before dividing keeps integer division from truncating to zero; with
                // max 100, position 30000 ms and duration 120000 ms the progress is 25.
                int value = seekBar.getMax() * position / duration;
                seekBar.setProgress(value);
            }
            // The tick reschedules itself only while a player exists, so it runs every 500 ms
            // until onStop clears the player.
            timerHandler.postDelayed(this, TIMER_INTERVAL);
        }
    }

    /**
     * Stop the player and close the activity
     * @param view The button that was clicked
     */
    public void onCloseClick(View view) {
        finish();
    }

    /**
     * Move the player back to the beginning and start it if it is not playing
     * @param view The button that was clicked
     */
    public void onRestartClick(View view) {
        player.seekTo(0);
        if (!player.isPlaying()){
            player.start();
        }
    }

    /**
     * Put the player on pause if it is playing. Start it if it is not playing.
     * @param view The button that was clicked.
     */
    public void onPauseClick(View view) {
        if (player.isPlaying()){
            player.pause();
        }else{
            player.start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released the player, so open the sound again.
        initialisePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A failed open already released the player.
        if (player == null) {
            return;
        }
        player.stop();
        player.reset();
        player.release();
        // Clearing the player ends the timer loop in run().
        player = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Do Not use it
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do Not use it
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Maps progress back to milliseconds, the inverse of run(); with duration 120000, progress
        // 25 and max 100 it seeks to 30000 ms.
        player.seekTo(player.getDuration() * seekBar.getProgress()/seekBar.getMax());
        if (!player.isPlaying()){
            player.start();
        }
    }
}
