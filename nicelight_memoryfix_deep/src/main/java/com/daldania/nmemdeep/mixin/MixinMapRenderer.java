package com.daldania.nmemdeep.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MapRenderer map instances leak across level-unload / disconnect.
 *
 * We hook MapRenderer.close() and call m_93260_ first.
 */
@Mixin(targets = "net.minecraft.client.gui.MapRenderer", priority = 900)
public abstract class MixinMapRenderer {

    /**
     * Declared abstract so the mixin calls the target class's own method without supplying a body.
     */
    @Shadow(remap = false)
    public abstract void m_93260_();

    /**
     * Inject at the HEAD of MapRenderer.close() to call m_93260_.
     */
    @Inject(method = "close()V", at = @At("HEAD"), require = 0, remap = false)
    private void nicelight$onClose(CallbackInfo ci) {
        try {
            // This runs before the original close() body. Anything thrown is swallowed so close()
            // still proceeds.
            this.m_93260_();
        } catch (Throwable t) {
            // Guarded: fix is best-effort.
        }
    }
}
