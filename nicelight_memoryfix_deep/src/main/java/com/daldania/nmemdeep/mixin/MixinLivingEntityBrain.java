package com.daldania.nmemdeep.mixin;

import com.daldania.nmemdeep.NicelightMemoryLeakFixDeep;

import java.util.Locale;

import net.minecraft.world.entity.ai.Brain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LivingEntity Brain AI memory not cleared when entities die or are discarded.
 *
 * Each living mob has a Brain<?> instance holding memory objects.
 *
 * Fix: inject at the HEAD of LivingEntity.m_142687_(RemovalReason) to clear
 * the Brain memories when an entity is removed for a reason other than
 * unloading or changing dimension.
 */
@Mixin(targets = "net.minecraft.world.entity.LivingEntity", priority = 900)
public abstract class MixinLivingEntityBrain {

    /**
     * The field is shadowed by its SRG name with remap=false. The injection lists both method
     * names with require = 0, so a missing target is skipped instead of failing the load.
     */
    @Shadow(remap = false)
    protected Brain<?> f_20939_;  // FORGE name for `Brain<?> brain`

    /**
     * Fires at the HEAD of LivingEntity.m_142687_ (remove lifecycle) and
     * clears all Brain memories while the Brain is still accessible.
     */
    @Inject(method = {"remove(Lnet/minecraft/world/entity/Entity$RemovalReason;)V", "m_142687_(Lnet/minecraft/world/entity/Entity$RemovalReason;)V"},
            at = @At("HEAD"), require = 0, remap = false)
    private void nicelight$onLivingEntityRemove(@Coerce Object reason, CallbackInfo ci) {
        // Avoid clearing on level unload: skip when reason signifies unload
        if (reason != null) {
            // Reasons are matched by text in upper case, with Locale.ROOT so the result does not
            // depend on the system locale. For example, CHANGED_DIMENSION contains DIMENSION and
            // is skipped.
            String reasonStr = reason.toString().toUpperCase(Locale.ROOT);
            if (reasonStr.contains("UNLOAD") || reasonStr.contains("DIMENSION")) {
                return;
            }
        }

        // A null reason is not filtered and falls through to clearing.
        if (this.f_20939_ != null) {
            // getMethod only finds public methods, inherited ones included, on the runtime class.
            // Any failure in the lookup or the call moves on to the second name.
            try {
                // Brain.m_276084_() is looked up by reflection.
                this.f_20939_.getClass().getMethod("m_276084_").invoke(this.f_20939_);
                // The counter and the log run only after invoke returns, so they count successful
                // clears only.
                NicelightMemoryLeakFixDeep.MIXIN_BRAIN_CLEARED.incrementAndGet();
                NicelightMemoryLeakFixDeep.debug("[Mixin-MC260605] Cleared Brain AI memories on LivingEntity death/discard");
            } catch (Throwable t) {
                // Fallback: try the name clearMemories if the SRG one failed
                try {
                    // If both lookups fail, the memories stay as they are and the entity's removal
                    // still continues normally.
                    this.f_20939_.getClass().getMethod("clearMemories").invoke(this.f_20939_);
                    NicelightMemoryLeakFixDeep.MIXIN_BRAIN_CLEARED.incrementAndGet();
                    NicelightMemoryLeakFixDeep.debug("[Mixin-MC260605] Cleared Brain AI memories on LivingEntity death/discard");
                } catch (Throwable t2) {
                    // Guarded: fix is best-effort.
                }
            }
        }
    }
}
