/*
 * Speaks timer text through a TextToSpeech engine, repeating an utterance a given number of times
 * or for a given number of seconds. speechText is the entry point. If more than 90 seconds have
 * passed since the last utterance or engine start, it shuts the engine down and builds a new one,
 * which speaks the text once initialised. Otherwise it speaks at once, but only when the engine is
 * ready, the phone is idle, the service is not in manner mode and the text is not empty. count and
 * startTime are shared by the request methods, the utterance listener and the timing thread of
 * speechTextFor.
 */
package com.valvirel.watasiha.multitimer;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.valvirel.watasiha.multitimer.Timer.TimerService;

import java.util.HashMap;
import java.util.Locale;

public class MyTextToSpeech {

    /**
     * Static, so one engine serves all instances, and shutdown on any instance ends it for each of
     * them.
     */
    private static TextToSpeech textToSpeech;
    private MediaPlayer silent_sound;
    /**
     * Set by setLocale each time an engine finishes starting.
     */
    private static boolean speak_Japanese;
    private TimerService context;
    /**
     * Time of the last utterance or engine start; speechText rebuilds the engine once this is more
     * than 90 s old.
     */
    private long latestUtteredTime = 0;
    /**
     * nanoTime of the latest request, used as a token by the speechTextFor thread.
     */
    private long startTime;
    /**
     * False from engine creation until onInit, so the direct path of speechText does not speak to
     * an engine that is not ready.
     */
    private boolean isPrepared = false;
    /**
     * Utterances still to speak; onDone counts it down.
     */
    private int count = 0;

    public MyTextToSpeech(TimerService context){
        this.context = context;
        this.silent_sound = MediaPlayer.create(context, R.raw.silent);
        createTextToSpeechInstance(null);
    }

    private void createTextToSpeechInstance(final String text){
        isPrepared = false;
        this.textToSpeech = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Locale locale = setLocale();
                    // isLanguageAvailable returns zero or more for a supported language and a
                    // negative code otherwise, so only a supported locale is set.
                    int result = textToSpeech.isLanguageAvailable(locale);
                    if (result >= 0) textToSpeech.setLanguage(locale);
                }
                // Restarts the 90 s window, so a request right after init does not rebuild the
                // engine again.
                latestUtteredTime = System.currentTimeMillis();
                isPrepared = true;
                setUtteranceListener();
                // text is non-null only when speechText triggered the rebuild. That text is then
                // spoken here with the count stored in the field, under the startTime of that
                // request, so a speechTextFor thread waiting on it still stops it.
                if(text != null){
                    long requestedTime = startTime;
                    speechText(count, text);
                    startTime = requestedTime;
                }
            }
        });
    }

    private void setUtteranceListener(){
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String utteranceId) {
            }
            public void onError(String utteranceId) {
            }
            public void onDone(String utteranceId) {
                // repeat the utterance until the count runs out
                count--;
                if(count>0){
                    speak(utteranceId);
                }
            }
        });
    }

    /**
     * Picks Japanese when the default engine is one specific engine. It also does so when the
     * default is a second specific engine, the device language is Japanese and that engine has
     * Japanese. Every other case falls back to English, and speak_Japanese records the choice.
     */
    private Locale setLocale(){
        if("jp.kddilabs.n2tts".equals(textToSpeech.getDefaultEngine())) {
            speak_Japanese =  true;
            return Locale.JAPANESE;
        }
        else if("com.google.android.tts".equals(textToSpeech.getDefaultEngine()) && mUtil.isSettingLanguageJapanese()){
            int result = textToSpeech.isLanguageAvailable(Locale.JAPANESE);
            if (result >= 0){
                textToSpeech.setLanguage(Locale.JAPANESE);
                speak_Japanese =  true;
                return Locale.JAPANESE;
            }
        }
        speak_Japanese =  false;
        return Locale.ENGLISH;
    }

    public void speechText(int count, String text){
        this.count = count;
        // Example: a last utterance 100 s ago gives 100000 > 90000 ms, so the engine is rebuilt
        // and the text is spoken from onInit. At 30 s the text is spoken directly if the checks
        // pass.
        if(System.currentTimeMillis() - latestUtteredTime > 90_000){
            shutdownTTS();
            latestUtteredTime = System.currentTimeMillis();
            startTime = System.nanoTime();
            createTextToSpeechInstance(text);
        }else if (isPrepared && Phone.isIdle() && !context.isMannerMode() && text.length() > 0) {
            // Cuts off any utterance still running before the new one starts.
            stopIfSpeaking();

            if(silent_sound != null){
                silent_sound.seekTo(0);
                silent_sound.start();
            }
            startTime = System.nanoTime();
            speak(text);
        }
    }

    public void speechTextFor(final int seconds, String text){
        // Integer.MAX_VALUE makes onDone repeat the text until the thread below stops it.
        speechText(Integer.MAX_VALUE, text);
        final long startTime = this.startTime;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(seconds * 1000);
                    if(startTime == MyTextToSpeech.this.startTime){
                        stopIfSpeaking();
                        // With -1, the next decrement in onDone stays below one, so the stopped
                        // text is not started again.
                        count = -1;
                    }
                }catch (Exception e){
                }
            }
        }).start();
    }

    private void speak(String text){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH drops anything still queued. The text doubles as the utterance id, so
            // onDone can repeat it.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        } else {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
        // Each utterance restarts the 90 s window checked by speechText.
        latestUtteredTime = System.currentTimeMillis();
    }

    private void speak(String text, float volume){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, null);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    public void stopIfSpeaking(){
        // The engine is null after shutdown or shutdownTTS, hence the check.
        if (textToSpeech != null && textToSpeech.isSpeaking()) textToSpeech.stop();
    }

    public void shutdown(){
        if(textToSpeech != null){
            textToSpeech.shutdown();
            textToSpeech = null;
            // Unlike shutdownTTS, this also frees silent_sound. shutdownTTS keeps it because the
            // engine is about to be rebuilt.
            silent_sound.release();
            silent_sound = null;
        }
    }

    private void shutdownTTS(){
        if(textToSpeech != null){
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    private void appendNumberAndUnitE(StringBuilder text, int number, String unit){
        // Example: 3 and "minute" append " 3 minutes ", 1 appends " 1 minute", and 0 appends
        // nothing.
        if(number > 0){
            text.append(" ").append(number).append(" ").append(unit);
            if(number > 1) text.append("s ");
        }
    }

    private void appendNumberAndUnitJ(StringBuilder text, int number, String unit){
        // Same as the English form but never adds a plural.
        if(number > 0){
            text.append(" ").append(number).append(" ").append(unit);
        }
    }

}
