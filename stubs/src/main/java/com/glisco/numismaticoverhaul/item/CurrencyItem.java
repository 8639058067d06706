// Stand-in for Numismatic Overhaul's coins: each coin is worth a fixed value.
package com.glisco.numismaticoverhaul.item;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class CurrencyItem extends class_1792 {
    public static final CurrencyItem BRONZE = new CurrencyItem(1L);
    public static final CurrencyItem SILVER = new CurrencyItem(100L);
    public static final CurrencyItem GOLD = new CurrencyItem(10_000L);
    public final long value;

    public CurrencyItem(long value) {
        this.value = value;
    }

    public long getValue(class_1799 stack) {
        return value * stack.count;
    }
}
