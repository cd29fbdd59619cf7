/*
 * Hooks the head of class_310.method_1536 and, when the shadowed field_1765 holds a class_3966
 * whose method_17782 entity is a class_1657, passes that entity to PelbeFen.markAttackedEntity.
 * Running at the head records the target before the original method runs. With require = 0, a
 * missing target method does not stop loading; this hook simply never fires.
 */
package net.pelbefen.mixin;

import net.pelbefen.PelbeFen;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
	@Shadow
	public class_239 field_1765;

	@Inject(
			method = "method_1536",
			at = @At("HEAD"),
			require = 0
	)
	private void pelbeFen$markCombatTarget(CallbackInfoReturnable<Boolean> cir) {
		if (!(field_1765 instanceof class_3966 entityHitResult)) {
			return;
		}

		class_1297 entity = entityHitResult.method_17782();
		if (entity instanceof class_1657) {
			PelbeFen.markAttackedEntity(entity);
		}
	}
}
