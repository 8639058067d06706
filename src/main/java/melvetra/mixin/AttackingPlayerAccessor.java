/*
 * Reads the class_1657 field field_6258 of class_1309, which MelveTra uses as the player whose
 * budget is charged.
 */
package melvetra.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface AttackingPlayerAccessor {
    @Accessor("field_6258")
    class_1657 melveTra$getAttackingPlayer();
}
