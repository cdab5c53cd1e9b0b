// Stand-in for Minecraft's MapRenderer: drawn maps keep their instances until resetData.
package net.minecraft.client.gui;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public class MapRenderer implements AutoCloseable {
    public final Int2ObjectMap<int[]> f_93256_ = new Int2ObjectOpenHashMap<>();

    /** Draws map mapId, making its 128x128 instance on first use. */
    public void render(int mapId) {
        f_93256_.computeIfAbsent(mapId, id -> new int[128 * 128]);
    }

    /** resetData. */
    public void m_93260_() {
        f_93256_.clear();
    }

    @Override
    public void close() {}
}
