// Stand-in for Minecraft's Brain: a mob's memories.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;

public class Brain<E> {
    public final Map<String, Object> memories = new HashMap<>();

    /** clearMemories. */
    public void m_276084_() {
        memories.clear();
    }
}
