package com.daldania.nmemdeep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

import standin.Host;

/** Boots the stand-in host on the mod's built classes and its Mixin config, then plays Sessions inside it. */
class MemoryFixTest {
    private static final String MIXINS = "com.daldania.nmemdeep.mixin.";
    private static ClassLoader game;

    @BeforeAll
    static void boot() throws Exception {
        game = Host.boot(Path.of("target/classes"), Set.of());
    }

    private static void play(String session) throws Throwable {
        try {
            game.loadClass(Sessions.class.getName()).getMethod(session).invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test void biomeTemperatureSkipsAndClearsTheThreadCache() throws Throwable { play("biomeTemperature"); }
    @Test void leavingTheLevelDropsBreakAnimations() throws Throwable { play("leavingLevel"); }
    @Test void killedEntityForgetsItsMemories() throws Throwable { play("entityKilled"); }
    @Test void closedMapRendererDropsItsMaps() throws Throwable { play("mapRendererClosed"); }
    @Test void clearLevelNullsWorldPointersAndReclaimsTheLevel() throws Throwable { play("clearLevel"); }
    @Test void stopAllDrainsTheChannelMap() throws Throwable { play("stopAll"); }
    @Test void unloadAndDimensionChangeKeepMemoriesButNullReasonClears() throws Throwable { play("removalReasons"); }
    @Test void newLevelKeepsAnimationsAndEmptyStopAllCountsNothing() throws Throwable { play("levelAndSoundsStillInUse"); }

    @Test
    void pluginTurnsOffTheMixinsThatOverlapAnInstalledMod() throws Exception {
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) game.loadClass(MIXINS + "NicelightMixinPlugin")
                .getConstructor().newInstance();
        Map<String, Set<String>> turnedOff = Map.of(
                "ferritecore", Set.of("MixinBiomeTemperature"),
                "modernfix", Set.of("MixinBiomeTemperature", "MixinLivingEntityBrain"),
                "memoryleakfix", Set.of("MixinLivingEntityBrain", "MixinMinecraftClearLevel", "MixinMapRenderer",
                        "MixinSoundEngine", "MixinLevelRenderer"));
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try {
            for (Map.Entry<String, Set<String>> mod : turnedOff.entrySet()) {
                FMLLoader.setInstalledMods(Set.of(mod.getKey()));
                assertEquals(mod.getValue(), turnedOff(plugin), mod.getKey());
            }
            FMLLoader.setInstalledMods(Set.of());
            assertEquals(Set.of(), turnedOff(plugin));
            Thread.currentThread().setContextClassLoader(withClass("malte0811/ferritecore/FerriteCore"));
            assertEquals(Set.of("MixinBiomeTemperature"), turnedOff(plugin), "found by the class probe");
        } finally {
            Thread.currentThread().setContextClassLoader(context);
        }
    }

    private static Set<String> turnedOff(IMixinConfigPlugin plugin) {
        return Stream.of("MixinBiomeTemperature", "MixinLivingEntityBrain", "MixinMinecraftClearLevel",
                        "MixinMapRenderer", "MixinSoundEngine", "MixinLevelRenderer")
                .filter(mixin -> !plugin.shouldApplyMixin("target", MIXINS + mixin)).collect(Collectors.toSet());
    }

    /** A loader holding one empty class of another mod, as that mod's jar would. */
    private static ClassLoader withClass(String internalName) {
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, internalName, null, "java/lang/Object", null);
        byte[] bytes = writer.toByteArray();
        return new ClassLoader(null) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (!name.equals(internalName.replace('/', '.'))) throw new ClassNotFoundException(name);
                return defineClass(name, bytes, 0, bytes.length);
            }
        };
    }
}
