// Stand-in for Minecraft's LevelRenderer: block-break animations stay in their map when the level is dropped.
package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class LevelRenderer {
    public final Int2ObjectMap<BlockPos> f_109408_ = new Int2ObjectOpenHashMap<>();
    public ClientLevel f_109465_;

    /** setLevel. */
    public void m_109701_(ClientLevel level) {
        this.f_109465_ = level;
    }

    /** A breaker's animation at pos; a progress outside 0..9 ends it. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            f_109408_.remove(breakerId);
        } else {
            f_109408_.put(breakerId, pos);
        }
    }
}
