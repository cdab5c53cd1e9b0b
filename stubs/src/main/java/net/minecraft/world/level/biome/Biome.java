// Stand-in for Minecraft's Biome: the height-adjusted temperature is cached per thread and never cleared.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class Biome {
    public final ThreadLocal<Map<BlockPos, Float>> f_47444_ = ThreadLocal.withInitial(HashMap::new);
    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    /** getHeightAdjustedTemperature: the cached temperature at pos. */
    public float m_47505_(BlockPos pos) {
        return f_47444_.get().computeIfAbsent(pos, this::m_47528_);
    }

    /** getTemperature: colder above sea level. */
    protected float m_47528_(BlockPos pos) {
        return baseTemperature - Math.max(0, pos.y() - 64) * 0.00125F;
    }
}
