package com.daldania.nmemdeep.mixin;

import com.daldania.nmemdeep.NicelightMemoryLeakFixDeep;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stale world pointers.
 *
 * Minecraft.clearLevel() leaves the hit result and entity fields set.
 * These hold references into the recently-left ClientLevel.
 * This mixin nulls them at the end of clearLevel.
 */
@Mixin(targets = "net.minecraft.client.Minecraft", priority = 900)
public abstract class MixinMinecraftClearLevel {

    @Shadow(remap = false)
    public HitResult f_91077_;

    @Shadow(remap = false)
    public Entity f_91076_;

    @Shadow(remap = false)
    public Entity f_91075_;

    /**
     * FORGE name: m_91320_ (was "clearLevel")
     * Fires at the TAIL of clearLevel(Screen) to null all three world-pointer fields.
     *
     * require=0 : a missed injection is tolerated.
     */
    @Inject(method = {"clearLevel(Lnet/minecraft/client/gui/screens/Screen;)V", "m_91320_(Lnet/minecraft/client/gui/screens/Screen;)V"},
            at = @At("TAIL"), require = 0, remap = false)
    private void nicelight_memoryfix_deep$afterClearLevel(@Coerce Object screen, CallbackInfo ci) {
        // Each field gets its own try, so one failed assignment does not stop the other two from
        // being cleared.
        try { this.f_91077_ = null; } catch (Throwable t) {}
        try { this.f_91076_ = null; } catch (Throwable t) {}
        try { this.f_91075_ = null; } catch (Throwable t) {}

        // This counts every clearLevel that reaches TAIL, even when the fields were already null.
        NicelightMemoryLeakFixDeep.MIXIN_WORLD_POINTERS_CLEARED.incrementAndGet();
        NicelightMemoryLeakFixDeep.debug("[Mixin-MC101260] Cleared crosshairPickEntity & hitResult world pointers on clearLevel");

        // Notify the main class now that world pointers are cleared.
        try {
            // Called last, after all three fields are null, so the main class sees them cleared. A
            // failure there does not escape clearLevel.
            NicelightMemoryLeakFixDeep.onClientClearLevelMixin();
        } catch (Throwable t) {
            // Guarded: fix is best-effort.
        }
    }
}
