package com.daldania.nmemdeep.mixin;

import com.daldania.nmemdeep.NicelightMemoryLeakFixDeep;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * SoundEngine.instanceToChannel map can retain entries after stopAll().
 *
 *  FORGE name for `instanceToChannel`: f_120226_
 *  FORGE name for `stopAll`: m_120311_
 */
@Mixin(targets = "net.minecraft.client.sounds.SoundEngine", priority = 900)
public abstract class MixinSoundEngine {

    // FORGE name: f_120226_
    @Shadow(remap = false)
    private Map<?, ?> f_120226_;

    /**
     * FORGE name: m_120311_ (was "stopAll")
     * At the TAIL of stopAll(), .clear() instanceToChannel so that the
     * map does not retain entries indefinitely.
     */
    @Inject(method = {"stopAll()V", "m_120311_()V"},
            at = @At("TAIL"), require = 0, remap = false)
    private void nicelight$onStopAll(CallbackInfo ci) {
        // Any exception, such as from a map whose clear() is unsupported, is caught so stopAll
        // returns normally.
        try {
            // A null or empty map skips both the clear and the counter, so the counter only
            // reflects clears that actually dropped entries.
            if (this.f_120226_ != null && !this.f_120226_.isEmpty()) {
                // At TAIL the original stopAll has finished, so this drops whatever entries it
                // left behind.
                this.f_120226_.clear();
                NicelightMemoryLeakFixDeep.MIXIN_SOUND_CHANNELS_CLEARED.incrementAndGet();
                NicelightMemoryLeakFixDeep.debug("[Mixin-SoundEngine] Drained instanceToChannel on stopAll");
            }
        } catch (Throwable t) {
            // Guarded: fix is best-effort.
        }
    }
}
