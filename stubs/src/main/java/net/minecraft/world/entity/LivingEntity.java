// Stand-in for Minecraft's LivingEntity: its brain keeps its memories when the entity is removed.
package net.minecraft.world.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ai.Brain;

public class LivingEntity extends Entity {
    public final Brain<?> f_20939_ = new Brain<LivingEntity>();

    public LivingEntity(ClientLevel level) {
        super(level);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
    }
}
