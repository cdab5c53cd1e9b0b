// Stand-in for Minecraft's SoundEngine: stopAll stops every channel and leaves its entry.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundEngine {
    /** instanceToChannel: a sound to whether its channel plays. */
    public final Map<String, AtomicBoolean> f_120226_ = new HashMap<>();

    public void play(String sound) {
        f_120226_.put(sound, new AtomicBoolean(true));
    }

    /** stopAll. */
    public void m_120311_() {
        f_120226_.values().forEach(channel -> channel.set(false));
    }
}
