package com.daldania.nmemdeep.mixin;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Biome temperature cache:
 *
 * Biome keeps a ThreadLocal temperature cache that is never cleared.
 *
 * Fix: bypass this cache by calling the uncached implementation
 * (m_47528_) directly, and expose a method that removes the ThreadLocal
 * value for the calling thread.
 */
@Mixin(targets = "net.minecraft.world.level.biome.Biome", priority = 900)
public abstract class MixinBiomeTemperature {

    // Shadow: the temperature cache ThreadLocal.
    @Shadow(remap = false)
    private ThreadLocal<?> f_47444_;

    // Shadow: the uncached temperature computation.
    @Shadow(remap = false)
    protected abstract float m_47528_(BlockPos pos);

    /**
     * Replaces the cached temperature lookup (m_47505_ /
     * getHeightAdjustedTemperature) with the uncached computation.
     */
    @Inject(method = {"m_47505_(Lnet/minecraft/core/BlockPos;)F", "getHeightAdjustedTemperature(Lnet/minecraft/core/BlockPos;)F"},
                    at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void nicelight$bypassTemperatureCache(BlockPos pos, CallbackInfoReturnable<Float> cir) {
        // Call the uncached implementation directly so the cache ThreadLocal
        // is never written.
        cir.setReturnValue(this.m_47528_(pos));
    }

    /**
     * Removes the temperature cache ThreadLocal value for the current thread.
     * Any failure is ignored.
     */
    public void nicelight$clearTemperatureThreadLocal() {
        // Catching Throwable lets any thread call this without handling errors. If removal fails,
        // the value simply stays in place.
        try {
            // A null field is skipped explicitly rather than left to the catch.
            if (this.f_47444_ != null) {
                // remove() only drops the calling thread's value, so each thread that filled the
                // cache has to call this itself.
                this.f_47444_.remove();
            }
        } catch (Throwable ignored) {}
    }
}
