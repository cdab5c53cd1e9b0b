package com.daldania.nmemdeep;

import static com.daldania.nmemdeep.NicelightMemoryLeakFixDeep.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.MapRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Entity.RemovalReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.HitResult;

/** Session code that MemoryFixTest runs inside the stand-in host's class loader, on the woven game classes. */
public class Sessions {
    private static final BlockPos POS = new BlockPos(0, 100, 0);

    public static void biomeTemperature() throws Exception {
        Biome biome = new Biome(0.8F);
        biome.f_47444_.get().put(POS, 1F);
        assertEquals(0.755F, biome.m_47505_(POS));
        biome.m_47505_(new BlockPos(0, 64, 0));
        assertEquals(Map.of(POS, 1F), biome.f_47444_.get());
        Biome.class.getMethod("nicelight$clearTemperatureThreadLocal").invoke(biome);
        assertTrue(biome.f_47444_.get().isEmpty());
    }

    public static void leavingLevel() {
        int before = MIXIN_DESTROYING_BLOCKS_CLEARED.get();
        LevelRenderer renderer = new LevelRenderer();
        renderer.destroyBlockProgress(1, POS, 5);
        renderer.m_109701_(null);
        assertTrue(renderer.f_109408_.isEmpty());
        assertEquals(before + 1, MIXIN_DESTROYING_BLOCKS_CLEARED.get());
    }

    public static void entityKilled() {
        int before = MIXIN_BRAIN_CLEARED.get();
        assertTrue(removed(RemovalReason.KILLED).memories.isEmpty());
        assertEquals(before + 1, MIXIN_BRAIN_CLEARED.get());
    }

    public static void mapRendererClosed() {
        MapRenderer maps = new MapRenderer();
        maps.render(3);
        maps.close();
        assertTrue(maps.f_93256_.isEmpty());
    }

    public static void clearLevel() {
        int before = MIXIN_WORLD_POINTERS_CLEARED.get();
        Minecraft minecraft = new Minecraft();
        WeakReference<ClientLevel> left = join(minecraft);
        minecraft.m_91320_(new Screen());
        assertNull(minecraft.f_91077_);
        assertNull(minecraft.f_91076_);
        assertNull(minecraft.f_91075_);
        assertEquals(before + 1, MIXIN_WORLD_POINTERS_CLEARED.get());
        assertNull(left.get(), "the deep clean's collection reclaims the left level");
    }

    public static void stopAll() {
        int before = MIXIN_SOUND_CHANNELS_CLEARED.get();
        SoundEngine sounds = new SoundEngine();
        sounds.play("music.game");
        sounds.m_120311_();
        assertTrue(sounds.f_120226_.isEmpty());
        assertEquals(before + 1, MIXIN_SOUND_CHANNELS_CLEARED.get());
    }

    public static void removalReasons() {
        int before = MIXIN_BRAIN_CLEARED.get();
        assertEquals(1, removed(RemovalReason.UNLOADED_TO_CHUNK).memories.size());
        assertEquals(1, removed(RemovalReason.CHANGED_DIMENSION).memories.size());
        assertEquals(before, MIXIN_BRAIN_CLEARED.get());
        assertTrue(removed(null).memories.isEmpty());
    }

    public static void levelAndSoundsStillInUse() {
        int before = MIXIN_SOUND_CHANNELS_CLEARED.get();
        LevelRenderer renderer = new LevelRenderer();
        renderer.destroyBlockProgress(1, POS, 5);
        renderer.m_109701_(new ClientLevel());
        assertEquals(1, renderer.f_109408_.size());
        new SoundEngine().m_120311_();
        assertEquals(before, MIXIN_SOUND_CHANNELS_CLEARED.get());
    }

    private static Brain<?> removed(RemovalReason reason) {
        LivingEntity mob = new LivingEntity(new ClientLevel());
        mob.f_20939_.memories.put("home", POS);
        mob.m_142687_(reason);
        return mob.f_20939_;
    }

    private static WeakReference<ClientLevel> join(Minecraft minecraft) {
        ClientLevel level = new ClientLevel();
        minecraft.f_91073_ = level;
        minecraft.f_91075_ = new Entity(level);
        minecraft.f_91076_ = new Entity(level);
        minecraft.f_91077_ = new HitResult(minecraft.f_91076_);
        return new WeakReference<>(level);
    }
}
