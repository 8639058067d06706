/*
 * Redirects the call in class_1917's method_31588 that adds the spawned entity to the world,
 * tagging the entity with the spawner's world and packed position just before it is added.
 */
package melvetra.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1917;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import melvetra.MelveTra;

@Mixin(class_1917.class)
public abstract class MobSpawnerLogicMixin {
    @Redirect(method = "method_31588",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_3218;method_30736(Lnet/minecraft/class_1297;)Z"))
    private boolean melveTra$markActualSpawnerMob(class_3218 serverWorld, class_1297 entity, class_3218 world, class_2338 pos) {
        MelveTra.markFromSpawner(entity, world, pos.method_10063());
        // The original call still runs and its result is returned, so spawning works as before.
        return serverWorld.method_30736(entity);
    }
}
