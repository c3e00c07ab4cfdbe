/*
 * Hooks the start of TACZ's EntityUtil.getHitResult and returns the peek helper's result instead
 * for the players that helper accepts.
 */
package org.solrovex.gd656peek.mixin.tacz;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.solrovex.gd656peek.compat.tacz.TaczPeekHitboxHelper;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityUtil.class, remap = false)
public abstract class EntityUtilMixin {
    @Inject(method = "getHitResult", at = @At("HEAD"), cancellable = true)
    private static void gd656peek$usePeekRotatedHitbox(
            Projectile bulletEntity,
            Entity entity,
            Vec3 startVec,
            Vec3 endVec,
            CallbackInfoReturnable<EntityKineticBullet.EntityResult> callback
    ) {
        // Other entities fall through to TACZ's own test unchanged.
        if (!TaczPeekHitboxHelper.shouldUseCustomHitbox(entity)) {
            return;
        }
        // Setting a return value cancels the original method, so a null here counts as a miss even
        // where TACZ's box would have been hit.
        callback.setReturnValue(TaczPeekHitboxHelper.getHitResult(bulletEntity, entity, startVec, endVec));
    }
}
