/*
 * Adds spawner-origin storage to every class_1297 and hooks method_5775 at its head. Each stack
 * dropped through that method goes to MelveTra.limitDrop first, which can cancel the drop by
 * setting a null return value. MobSpawnerLogicMixin writes the origin, and MelveTra reads it
 * through SpawnerTracked.
 */
package melvetra.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import melvetra.MelveTra;
import melvetra.SpawnerTracked;

@Mixin(class_1297.class)
public abstract class EntityDropMixin implements SpawnerTracked {
    private String melveTra$spawnerWorld;
    /**
     * Long.MIN_VALUE means the entity did not come from a spawner.
     */
    private long melveTra$spawnerPos = Long.MIN_VALUE;

    @Override
    public void melveTra$setSpawnerOrigin(String world, long pos) {
        this.melveTra$spawnerWorld = world;
        this.melveTra$spawnerPos = pos;
    }

    @Override
    public String melveTra$getSpawnerWorld() {
        return this.melveTra$spawnerWorld;
    }

    @Override
    public long melveTra$getSpawnerPos() {
        return this.melveTra$spawnerPos;
    }

    /**
     * cancellable must be true, or setting the return value in limitDrop could not stop the drop.
     */
    @Inject(method = "method_5775(Lnet/minecraft/class_1799;)Lnet/minecraft/class_1542;",
            at = @At("HEAD"),
            cancellable = true)
    private void melveTra$limitSpawnerCurrencyDrops(class_1799 stack, CallbackInfoReturnable<class_1542> returnable) {
        MelveTra.limitDrop((class_1297) (Object) this, stack, returnable);
    }
}
