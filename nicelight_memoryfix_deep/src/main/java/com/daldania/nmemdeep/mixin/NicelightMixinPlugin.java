/*
 * Decides, when the Mixin config loads, whether each of this mod's mixins is applied, turning off
 * named ones when another memory or performance mod is detected. shouldApplyMixin reduces the
 * mixin class name to its simple name and matches it against fixed names. For each match it asks
 * isModLoaded about the relevant mod ids and prints a line to standard output when it vetoes a
 * mixin. isModLoaded first queries the Forge loading mod list by reflection; if that fails or
 * finds nothing, it probes for a known main class of the mod. The other plugin hooks do nothing.
 */
package com.daldania.nmemdeep.mixin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class NicelightMixinPlugin implements IMixinConfigPlugin {
    private static final String PREFIX = "[Nicelight-MixinShield] ";

    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Matching uses the simple name, so "com.daldania.nmemdeep.mixin.MixinSoundEngine" becomes
        // "MixinSoundEngine"; a name without a dot is used whole.
        String shortName = mixinClassName;
        int lastDot = mixinClassName.lastIndexOf('.');
        if (lastDot >= 0) {
            shortName = mixinClassName.substring(lastDot + 1);
        }

        // Disable biome temperature mixin when FerriteCore / ModernFix is present (conflicts)
        if ("MixinBiomeTemperature".equals(shortName) && (isModLoaded("ferritecore") || isModLoaded("modernfix"))) {
            log("Detected FerriteCore/ModernFix -> Disabled MixinBiomeTemperature to prevent conflicts.");
            return false;
        }

        // Disable brain mixin when MemoryLeakFix or ModernFix present
        if ("MixinLivingEntityBrain".equals(shortName) && (isModLoaded("memoryleakfix") || isModLoaded("modernfix"))) {
            log("Detected MemoryLeakFix/ModernFix -> Disabled MixinLivingEntityBrain to prevent conflicts.");
            return false;
        }

        // Disable mixins that overlap with MemoryLeakFix when MemoryLeakFix is present
        if ("MixinMinecraftClearLevel".equals(shortName) && isModLoaded("memoryleakfix")) {
            log("Detected MemoryLeakFix -> Disabled MixinMinecraftClearLevel to prevent conflicts.");
            return false;
        }

        if ("MixinMapRenderer".equals(shortName) && isModLoaded("memoryleakfix")) {
            log("Detected MemoryLeakFix -> Disabled MixinMapRenderer to prevent conflicts.");
            return false;
        }

        if ("MixinSoundEngine".equals(shortName) && isModLoaded("memoryleakfix")) {
            log("Detected MemoryLeakFix -> Disabled MixinSoundEngine to prevent conflicts.");
            return false;
        }

        if ("MixinLevelRenderer".equals(shortName) && isModLoaded("memoryleakfix")) {
            log("Detected MemoryLeakFix -> Disabled MixinLevelRenderer to prevent conflicts.");
            return false;
        }

        // Any mixin not named above, or whose conflicting mods were not detected, is applied.
        return true;
    }

    private static boolean isModLoaded(String modId) {
        try {
            // The loader class is looked up by name, so when it or its methods are absent the
            // exception is swallowed and the class probe below is tried.
            Class<?> cls = Class.forName("net.minecraftforge.fml.loading.FMLLoader");
            Method m = cls.getMethod("getLoadingModList");
            Object modList = m.invoke(null);
            if (modList != null) {
                Method getModFileById = modList.getClass().getMethod("getModFileById", String.class);
                // A null mod file does not return false here; control falls through to the class
                // probe.
                if (getModFileById.invoke(modList, modId) != null) return true;
            }
        } catch (Throwable ignored) {}

        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // Falls back to the plugin's own loader when the thread has no context loader.
            if (cl == null) cl = NicelightMixinPlugin.class.getClassLoader();
            if ("memoryleakfix".equals(modId)) {
                // Passing false loads the class without running its static initializer, and a
                // missing class throws, so the method returns false. Ids other than these three
                // get false from this stage.
                Class.forName("com.dimensionaldevelopment.memoryleakfix.MemoryLeakFix", false, cl);
                return true;
            }
            if ("ferritecore".equals(modId)) {
                Class.forName("malte0811.ferritecore.FerriteCore", false, cl);
                return true;
            }
            if ("modernfix".equals(modId)) {
                Class.forName("org.embeddedt.modernfix.ModernFix", false, cl);
                return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private static void log(String msg) {
        System.out.println(PREFIX + msg);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() { return null; }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
