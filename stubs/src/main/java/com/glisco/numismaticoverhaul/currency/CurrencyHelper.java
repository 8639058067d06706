// Stand-in for Numismatic Overhaul's currency helper.
package com.glisco.numismaticoverhaul.currency;

import com.glisco.numismaticoverhaul.item.CurrencyItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;

public final class CurrencyHelper {
    private CurrencyHelper() {
    }

    /**
     * At most count stacks of coins, the largest first, whose values add up to value.
     */
    public static List<class_1799> getAsStacks(long value, int count) {
        List<class_1799> stacks = new ArrayList<>();
        for (CurrencyItem coin : new CurrencyItem[] {CurrencyItem.GOLD, CurrencyItem.SILVER, CurrencyItem.BRONZE}) {
            // The last stack allowed takes all that is left, in bronze.
            CurrencyItem item = stacks.size() == count - 1 ? CurrencyItem.BRONZE : coin;
            long coins = value / item.value;
            if (coins > 0L && stacks.size() < count) {
                stacks.add(new class_1799(item, (int) coins));
                value -= coins * item.value;
            }
        }
        return stacks;
    }
}
