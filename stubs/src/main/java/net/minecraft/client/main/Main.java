// Stand-in for Minecraft's client main: plays one short client session, then prints what it left behind.
package net.minecraft.client.main;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.MapRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.HitResult;

public class Main {
    private final Minecraft minecraft = new Minecraft();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final SoundEngine soundEngine = new SoundEngine();
    private final MapRenderer mapRenderer = new MapRenderer();
    private final Biome biome = new Biome(0.8F);
    private Brain<?> killedBrain;
    private Brain<?> unloadedBrain;

    public static void main(String[] args) {
        Main session = new Main();
        WeakReference<ClientLevel> leftLevel = session.join();
        session.leave();
        session.report(leftLevel);
    }

    /** Joins a level and plays in it; the session keeps the level only weakly. */
    private WeakReference<ClientLevel> join() {
        ClientLevel level = new ClientLevel();
        levelRenderer.m_109701_(level);
        minecraft.f_91073_ = level;
        minecraft.f_91075_ = new Entity(level);
        minecraft.f_91076_ = new Entity(level);
        minecraft.f_91077_ = new HitResult(minecraft.f_91076_);
        for (int y = 60; y <= 120; y += 30) {
            biome.m_47505_(new BlockPos(0, y, 0));
        }
        levelRenderer.destroyBlockProgress(1, new BlockPos(1, 64, 1), 3);
        levelRenderer.destroyBlockProgress(2, new BlockPos(2, 64, 2), 7);
        LivingEntity killed = new LivingEntity(level);
        LivingEntity unloaded = new LivingEntity(level);
        killed.f_20939_.memories.put("home", new BlockPos(5, 64, 5));
        unloaded.f_20939_.memories.put("home", new BlockPos(9, 64, 9));
        killed.m_142687_(Entity.RemovalReason.KILLED);
        unloaded.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        killedBrain = killed.f_20939_;
        unloadedBrain = unloaded.f_20939_;
        soundEngine.play("music.game");
        soundEngine.play("ambient.cave");
        mapRenderer.render(0);
        mapRenderer.render(1);
        return new WeakReference<>(level);
    }

    private void leave() {
        soundEngine.m_120311_();
        levelRenderer.m_109701_(null);
        mapRenderer.close();
        minecraft.m_91320_(new Screen());
    }

    private void report(WeakReference<ClientLevel> leftLevel) {
        System.out.println("biome temperature cache entries (this thread): " + biome.f_47444_.get().size());
        System.out.println("block-break animations: " + levelRenderer.f_109408_.size());
        System.out.println("killed mob's memories: " + killedBrain.memories);
        System.out.println("unloaded mob's memories: " + unloadedBrain.memories);
        System.out.println("sound channel entries: " + soundEngine.f_120226_.size());
        System.out.println("map instances: " + mapRenderer.f_93256_.size());
        System.out.println("hit result: " + minecraft.f_91077_ + ", crosshair entity: " + minecraft.f_91076_
                + ", camera entity: " + minecraft.f_91075_);
        System.out.println("left level reclaimed: " + (leftLevel.get() == null));
    }
}
