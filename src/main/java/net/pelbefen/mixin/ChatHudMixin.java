/*
 * Cancels class_338.method_23677 at its head with a return value of true whenever
 * PelbeFen.shouldHideChat() holds; otherwise the original method runs unchanged.
 */
package net.pelbefen.mixin;

import net.pelbefen.PelbeFen;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_338.class)
public abstract class ChatHudMixin {
	@Inject(method = "method_23677", at = @At("HEAD"), cancellable = true)
	private void pelbeFen$isChatHidden(CallbackInfoReturnable<Boolean> cir) {
		if (PelbeFen.shouldHideChat()) {
			cir.setReturnValue(true);
		}
	}
}
