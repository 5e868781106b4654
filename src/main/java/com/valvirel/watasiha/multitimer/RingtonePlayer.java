/*
 * Plays a ringtone, given as a URI string, as a short preview. play stops whatever this instance
 * was playing and builds a new Ringtone through mUtil.createRingtone. It then starts that ringtone
 * without looping and stops it after three seconds on a background thread.
 */
package com.valvirel.watasiha.multitimer;

import android.media.Ringtone;
import android.net.Uri;

import com.valvirel.watasiha.multitimer.Timer.TimerService;

public class RingtonePlayer {

    private TimerService timerService;
    private Ringtone ringtone;

    public RingtonePlayer(TimerService timerService){
        this.timerService = timerService;
    }

    private void createRingtone(String uriString){
        Uri uri = Uri.parse(uriString);
        ringtone = mUtil.createRingtone(this.timerService, uri);
    }

    public void play(String uriString){
        stop();
        createRingtone(uriString);
        play();
    }

    private void play(){
        stop();
        try {
            // With looping off, a sound shorter than three seconds ends by itself.
            ringtone.setLooping(false);
            ringtone.play();
            final Ringtone played = ringtone;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3_000L);
                        // Stops the ringtone started here, not one started later.
                        stop(played);
                    }catch (Exception e){
                    }
                }
            }).start();
        }catch (Exception e){
            // If starting fails, the ringtone is stopped so it does not keep sounding.
            ringtone.stop();
        }
    }

    private void stop(){
        if(ringtone != null){
            ringtone.stop();
        }
    }

    private void stop(Ringtone ringtone){
        if(ringtone != null){
            ringtone.stop();
        }
    }


}
