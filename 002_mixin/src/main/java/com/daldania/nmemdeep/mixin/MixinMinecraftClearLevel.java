package com.daldania.nmemdeep.mixin;

import com.daldania.nmemdeep.NicelightMemoryLeakFixDeep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.Minecraft", priority = 900)
public abstract class MixinMinecraftClearLevel {
    /**
     * Both the mapped and SRG names are listed with remap off so either runtime naming matches;
     * require = 0 tolerates neither.
     */
    @Inject(method = { "clearLevel()V", "m_91320_()V" }, at = @At("TAIL"), require = 0, remap = false)
    private void nicelight_memoryfix_deep$afterClearLevel(CallbackInfo ci) {
        // Runs at TAIL, so cleaning happens only after the level has been cleared.
        NicelightMemoryLeakFixDeep.Cleaner.deepClean("client Minecraft.clearLevel mixin", true);
    }
}
