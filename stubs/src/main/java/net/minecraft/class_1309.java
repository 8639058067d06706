// Stand-in for Minecraft's living entity (class_1309).
package net.minecraft;

import com.glisco.numismaticoverhaul.currency.CurrencyHelper;

public class class_1309 extends class_1297 {
    public class_1657 field_6258;
    /**
     * The money this mob gives on death, which Numismatic Overhaul drops inside dropLoot.
     */
    public long moneyReward;

    public class_1309(class_1937 world) {
        super(world);
    }

    public void dropLoot(class_1282 source, boolean causedByPlayer) {
        for (class_1799 stack : CurrencyHelper.getAsStacks(moneyReward, 3)) {
            method_5775(stack);
        }
    }
}
