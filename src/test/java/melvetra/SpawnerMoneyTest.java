/*
 * Tests the per-spawner money cap and the spawner marks, with the player cap switched off. The
 * max-money-per-spawner and window-ticks values are deliberately bad. spawn(x) takes its mob from
 * the spawner at (x, 64, 0), so tests using different x values never share a spawner's money.
 */
package melvetra;

import static melvetra.Game.WORLD;
import static melvetra.Game.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static standin.Server.kill;

import com.glisco.numismaticoverhaul.item.CurrencyItem;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

class SpawnerMoneyTest {
    @BeforeAll
    static void settings() throws Exception {
        // An unreadable cap keeps 250, and a window under 20 ticks is raised to 20.
        Game.start("max-money-per-spawner=lots\nwindow-ticks=5\nplayer-limit-enabled=false\n");
    }

    @Test
    void loaderAppliesTheFourMixins() {
        // Spawning first loads the targeted Minecraft classes, and the agent applies mixins only
        // as those classes load.
        spawn(0);
        for (String mixin : new String[] {"AttackingPlayerAccessor", "EntityDropMixin", "MobSpawnerLogicMixin", "NumismaticLivingEntityMixin"}) {
            assertFalse(ClassInfo.forName("melvetra.mixin." + mixin).getAppliedMixins().isEmpty(), mixin);
        }
    }

    @Test
    void spawnerMarksOnlyTheMobsItSpawns() {
        SpawnerTracked marked = (SpawnerTracked) spawn(1);
        assertEquals("minecraft:overworld", marked.melveTra$getSpawnerWorld());
        assertEquals(new class_2338(1, 64, 0).method_10063(), marked.melveTra$getSpawnerPos());
        // A mob built directly never passes through the spawner, so it keeps the unmarked values
        // null and Long.MIN_VALUE.
        SpawnerTracked other = (SpawnerTracked) new class_1309(WORLD);
        assertNull(other.melveTra$getSpawnerWorld());
        assertEquals(Long.MIN_VALUE, other.melveTra$getSpawnerPos());
    }

    @Test
    void eachSpawnerIsCappedPerFixedWindow() {
        // Window from 1000 with cap 250: 100 and 100 leave 50, so the third 100 is cut to 50 and
        // the fourth drops 0.
        WORLD.time = 1_000L;
        assertEquals(100L, kill(spawn(2), null, 100L));
        assertEquals(100L, kill(spawn(2), null, 100L));
        // Cut to what is left; the re-drop is not charged again.
        assertEquals(50L, kill(spawn(2), null, 100L));
        assertEquals(0L, kill(spawn(2), null, 100L));
        // Tick 1019 is still inside the 20-tick window opened at 1000. Spawner 3 has its own
        // untouched 250.
        WORLD.time = 1_019L;
        assertEquals(0L, kill(spawn(2), null, 100L));
        assertEquals(100L, kill(spawn(3), null, 100L));
        // 1000 + 20 opens a new window for spawner 2, so its full 100 drops again.
        WORLD.time = 1_020L;
        assertEquals(100L, kill(spawn(2), null, 100L));
    }

    @Test
    void otherDropsPassUntouched() {
        class_1309 mob = spawn(4);
        // 300 is cut to the 250 cap, which leaves spawner 4 with nothing; the drops below must
        // still spawn items.
        assertEquals(250L, kill(mob, null, 300L));
        assertNotNull(mob.method_5775(new class_1799(new class_1792(), 1)));
        assertNotNull(mob.method_5775(new class_1799(CurrencyItem.BRONZE, 0)));
        // Unmarked, and with the per-player cap off.
        class_1657 player = new class_1657(WORLD, UUID.randomUUID());
        assertEquals(3_000L, kill(new class_1309(WORLD), player, 3_000L));
    }
}
