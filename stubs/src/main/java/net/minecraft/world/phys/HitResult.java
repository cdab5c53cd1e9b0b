// Stand-in for Minecraft's HitResult: what the crosshair points at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class HitResult {
    public final Entity entity;

    public HitResult(Entity entity) {
        this.entity = entity;
    }
}
