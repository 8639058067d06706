/*
 * Tests time mode, where a spawner's kills are not money-capped for earning-window-ticks (100)
 * from its first kill. Its mobs then drop no coins for cooldown-ticks (200), after which they earn
 * again: kills at 0 and 99 pay, 100 and 299 do not, 300 pays.
 */
package melvetra;

import static melvetra.Game.WORLD;
import static melvetra.Game.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static standin.Server.kill;

import com.glisco.numismaticoverhaul.item.CurrencyItem;

import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimeModeTest {
    @BeforeAll
    static void settings() throws Exception {
        Game.start("limit-mode=Time\nearning-window-ticks=100\ncooldown-ticks=200\n");
    }

    @Test
    void spawnerEarnsThenCoolsDown() {
        // A one-slot array lets the anonymous subclass count every stack handed to method_5775.
        int[] stacks = {0};
        class_1309 counted = new class_1309(WORLD) {
            @Override
            public class_1542 method_5775(class_1799 stack) {
                stacks[0]++;
                return super.method_5775(stack);
            }
        };
        // Marking by hand ties this counting mob to spawner 7, the same spawner that spawn(7) uses
        // below.
        MelveTra.markFromSpawner(counted, WORLD, new class_2338(7, 64, 0).method_10063());
        WORLD.time = 0L;
        // No money cap in time mode.
        assertEquals(1_000L, kill(counted, null, 1_000L));
        WORLD.time = 99L;
        assertEquals(1_000L, kill(spawn(7), null, 1_000L));
        WORLD.time = 100L;
        stacks[0] = 0;
        assertEquals(0L, kill(counted, null, 1_000L));
        assertEquals(0, stacks[0], "the dropLoot reward yields no stack in the cooldown");
        WORLD.time = 299L;
        // A coin stack dropped directly during the cooldown is expected to be refused, giving null
        // instead of an item entity.
        assertNull(counted.method_5775(new class_1799(CurrencyItem.BRONZE, 5)));
        WORLD.time = 300L;
        assertEquals(1_000L, kill(counted, null, 1_000L));
    }
}
