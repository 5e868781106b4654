/*
 * Swaps AudioManager's static service for a proxy whose ringtone player keeps one MediaPlayer per
 * token; other service calls go to the real service.
 */
package devicemedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.IAudioService;
import android.media.IRingtonePlayer;
import android.media.MediaPlayer;
import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's system ringtone player, which Robolectric lacks
 * (AudioManager.getRingtonePlayer() is null there). A Ringtone whose own player was released
 * plays through it. Each Ringtone, known by its token, gets a MediaPlayer of its own.
 */
public class RingtonePlayerStandIn implements InvocationHandler {
    private final Context context;
    private final Map<Object, MediaPlayer> players = new HashMap<>();

    private RingtonePlayerStandIn(Context context) {
        this.context = context;
    }

    /** Makes AudioManager hand this player to the Ringtones made from now on. */
    public static void install(Context context) throws Exception {
        Method getService = AudioManager.class.getDeclaredMethod("getService");
        getService.setAccessible(true);
        IAudioService audioService = (IAudioService) getService.invoke(null);
        Object player = Proxy.newProxyInstance(IRingtonePlayer.class.getClassLoader(),
                new Class<?>[]{IRingtonePlayer.class}, new RingtonePlayerStandIn(context));
        Object service = Proxy.newProxyInstance(IAudioService.class.getClassLoader(), new Class<?>[]{IAudioService.class},
                (proxy, method, args) -> method.getName().equals("getRingtonePlayer") ? player : method.invoke(audioService, args));
        Field sService = AudioManager.class.getDeclaredField("sService");
        sService.setAccessible(true);
        sService.set(null, service);
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "play":
            case "playWithVolumeShaping": {
                stop(args[0]);
                // Unlike the platform's ringtone player, this ignores the audio attributes, volume
                // and any volume shaping, and later volume changes do nothing.
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(context, (Uri) args[1]);
                player.setLooping((Boolean) args[4]);
                player.prepare();
                player.start();
                players.put(args[0], player);
                return null;
            }
            case "stop":
                stop(args[0]);
                return null;
            case "isPlaying": {
                MediaPlayer player = players.get(args[0]);
                return player != null && player.isPlaying();
            }
            default:
                return method.getReturnType() == boolean.class ? false : null;
        }
    }

    private void stop(Object token) {
        MediaPlayer player = players.remove(token);
        if (player != null) player.release();
    }
}
