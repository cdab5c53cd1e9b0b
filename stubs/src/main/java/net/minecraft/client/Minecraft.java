// Stand-in for Minecraft's client: clearLevel drops the level and leaves the pointers into it.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public ClientLevel f_91073_;
    public HitResult f_91077_;
    public Entity f_91076_;
    public Entity f_91075_;

    /** clearLevel. */
    public void m_91320_(Screen screen) {
        this.f_91073_ = null;
    }
}
