package com.daldania.nmemdeep;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("nicelight_memoryfix_deep")
public class NicelightMemoryLeakFixDeep {
    private static final Logger LOGGER = LoggerFactory.getLogger(NicelightMemoryLeakFixDeep.class);

    public static final AtomicInteger MIXIN_DESTROYING_BLOCKS_CLEARED = new AtomicInteger();
    public static final AtomicInteger MIXIN_BRAIN_CLEARED = new AtomicInteger();
    public static final AtomicInteger MIXIN_WORLD_POINTERS_CLEARED = new AtomicInteger();
    public static final AtomicInteger MIXIN_SOUND_CHANNELS_CLEARED = new AtomicInteger();

    public static void debug(String message) {
        LOGGER.debug(message);
    }

    /** Called by MixinMinecraftClearLevel once the client's world pointers are null. */
    public static void onClientClearLevelMixin() {
        Cleaner.deepClean("client Minecraft.clearLevel mixin", true);
    }

    public static final class Cleaner {
        private Cleaner() {}

        /** Logs the fixes' counters and, when asked, collects what the cleared references kept alive. */
        public static void deepClean(String reason, boolean collect) {
            LOGGER.info("Deep clean ({}): destroyingBlocks={}, brain={}, worldPointers={}, soundChannels={}", reason,
                    MIXIN_DESTROYING_BLOCKS_CLEARED.get(), MIXIN_BRAIN_CLEARED.get(),
                    MIXIN_WORLD_POINTERS_CLEARED.get(), MIXIN_SOUND_CHANNELS_CLEARED.get());
            if (collect) {
                System.gc();
            }
        }
    }
}
