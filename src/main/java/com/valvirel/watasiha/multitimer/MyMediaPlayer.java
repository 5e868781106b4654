/*
 * Wraps one MediaPlayer per instance to play a chosen sound either a set number of times or for a
 * set number of seconds, loading it through the TimerService context. createRingtone must run
 * first, and play, playFor, pause and release then act on the prepared player, each doing nothing
 * once it is null. A static set shared by all instances holds every prepared player so releaseAll
 * can free any still held, while release takes one out of it.
 */
package com.valvirel.watasiha.multitimer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.valvirel.watasiha.multitimer.Timer.TimerService;

import java.util.HashSet;
import java.util.Set;

public class MyMediaPlayer {

    /**
     * Shared across instances; release removes a player here before freeing it, so releaseAll does
     * not free that player again.
     */
    private static Set<MediaPlayer> releaseOnExitApp = new HashSet<>();
    private MediaPlayer mediaPlayer;
    private TimerService timerService;
    /**
     * Plays still left, counted down by the completion listener after each play-through.
     */
    private int count=0;
    private boolean isRelease=false;
    /**
     * Set by start; the playFor thread compares its copy with this, so a sound restarted in the
     * meantime is not cut short.
     */
    private long startTime;

    public MyMediaPlayer(TimerService timerService){
        this.timerService = timerService;
    }

    public void createRingtone(String uriString){
        if (uriString.equals(DialogSelectRingtone.NONE)) {
            mediaPlayer = null;
            return;
        }
        Uri uri = Uri.parse(uriString);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(timerService, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            setListener();
            releaseOnExitApp.add(mediaPlayer);
        }catch(Exception e){
            // A player that could not be prepared is released and dropped, as for "none".
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setListener(){
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With count 3 the sound plays, then restarts twice; with count 1 or less it plays
                // once. When no plays remain, the player is released if isRelease was set.
                count--;
                if(count>0){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }else{
                    if(isRelease){
                        release();
                    }
                }
            }
        });
    }

    public void play(int count, boolean isRelease){
        if(mediaPlayer == null) return;
        try {
            // A count of zero or below still plays once, since start runs without checking it.
            this.isRelease = isRelease;
            this.count = count;
            // Looping is cleared in case playFor left it on, so each play-through ends and reaches
            // the completion listener.
            mediaPlayer.setLooping(false);
            start();
        }catch (Exception e){
        }
    }

    public void playFor(int second, boolean isRelease){
        if(mediaPlayer == null) return;
        try {
            this.isRelease = isRelease;
            // Looping is turned on so the sound repeats until the thread below pauses it after
            // `second` seconds, and releases it when isRelease is set.
            mediaPlayer.setLooping(true);
            start();
            final long startTime = this.startTime;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Seconds to milliseconds, e.g. 5 gives a 5000 ms wait.
                        Thread.sleep(second * 1000);
                        if(startTime == MyMediaPlayer.this.startTime){
                            pause();
                            if(MyMediaPlayer.this.isRelease) release();
                        }
                    }catch (Exception e){
                    }
                }
            }).start();
        }catch (Exception e){
        }
    }

    private void start(){
        // Rewinds so that every play starts from the beginning of the sound.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        this.startTime = System.currentTimeMillis();
    }

    public void pause(){
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    public void release(){
        if(mediaPlayer != null) {
            releaseOnExitApp.remove(mediaPlayer);
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    public static void releaseAll(){
        for(MediaPlayer m:releaseOnExitApp ){
            m.release();
        }
        releaseOnExitApp.clear();
    }


}
