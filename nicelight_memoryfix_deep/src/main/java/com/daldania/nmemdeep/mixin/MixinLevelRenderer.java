package com.daldania.nmemdeep.mixin;

import com.daldania.nmemdeep.NicelightMemoryLeakFixDeep;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * destroyingBlocks map leak:
 *
 * Block-break animation entries can remain in the map after the level
 * is unloaded.
 *
 * Fix: clear the destroyingBlocks map when setLevel(null) is called.
 */
@Mixin(targets = "net.minecraft.client.renderer.LevelRenderer", priority = 900)
public abstract class MixinLevelRenderer {

    // Shadow: the Int2ObjectMap of block-break animations.
    // FORGE name: f_109408_  (was "destroyingBlocks")
    @Shadow(remap = false)
    private Int2ObjectMap<?> f_109408_;

    /**
     * Fires at the TAIL of LevelRenderer.setLevel().
     *
     * FORGE name: m_109701_ (was "setLevel")
     * We only care about the null-clear path (level unload).
     */
    @Inject(method = {"setLevel(Lnet/minecraft/client/multiplayer/ClientLevel;)V", "m_109701_(Lnet/minecraft/client/multiplayer/ClientLevel;)V"},
                    at = @At("TAIL"), require = 0, remap = false)
    private void nicelight$onSetLevel(@Coerce Object level, CallbackInfo ci) {
        // The whole hook is wrapped so that nothing thrown here escapes setLevel, whose own body
        // has already run at TAIL.
        try {
            // Only act on level-clear (null level value).
            if (level == null && this.f_109408_ != null && !this.f_109408_.isEmpty()) {
                // This runs after the original setLevel body. Only a switch to no level empties
                // the map; a non-null level keeps its entries.
                this.f_109408_.clear();
                // The counter only rises when a non-empty map was cleared, so an unload with no
                // break animations in flight adds nothing.
                NicelightMemoryLeakFixDeep.MIXIN_DESTROYING_BLOCKS_CLEARED.incrementAndGet();
                NicelightMemoryLeakFixDeep.debug("[Mixin-LevelRenderer] Flushed destroyingBlocks map on level unload");
            }
        } catch (Throwable t) {
            // Guarded: fix is best-effort.
        }
    }
}
