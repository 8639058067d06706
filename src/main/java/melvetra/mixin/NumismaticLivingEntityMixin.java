/*
 * Redirects the CurrencyHelper.getAsStacks call inside dropLoot on class_1309 to MelveTra, so the
 * time-mode cooldown can stop currency loot before stacks are made.
 */
package melvetra.mixin;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import melvetra.MelveTra;

@Mixin(value = class_1309.class, priority = 900)
public abstract class NumismaticLivingEntityMixin {
    /**
     * With require = 0, the mixin still applies when no matching call is found, and no redirect
     * happens.
     */
    @Redirect(method = "dropLoot",
            at = @At(value = "INVOKE",
                    target = "Lcom/glisco/numismaticoverhaul/currency/CurrencyHelper;getAsStacks(JI)Ljava/util/List;"),
            require = 0)
    private List<class_1799> melveTra$limitNumismaticMobReward(long value, int count, class_1282 damageSource, boolean causedByPlayer) {
        return MelveTra.limitNumismaticMobReward((class_1297) (Object) this, value, count);
    }
}
