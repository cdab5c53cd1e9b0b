// Stand-in for Minecraft's Entity: it holds the level that it is in.
package net.minecraft.world.entity;

import net.minecraft.client.multiplayer.ClientLevel;

public class Entity {
    public final ClientLevel f_19853_;
    public RemovalReason f_146795_;

    public Entity(ClientLevel level) {
        this.f_19853_ = level;
    }

    /** remove. */
    public void m_142687_(RemovalReason reason) {
        this.f_146795_ = reason;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
