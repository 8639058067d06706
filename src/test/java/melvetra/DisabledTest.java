/*
 * Checks that with enabled=false nothing is cut: two 500-coin kills from one spawner each drop the
 * full 500, though both caps are set to 10.
 */
package melvetra;

import static melvetra.Game.WORLD;
import static melvetra.Game.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static standin.Server.kill;

import java.util.UUID;

import net.minecraft.class_1657;

import org.junit.jupiter.api.Test;

class DisabledTest {
    @Test
    void disabledLetsEveryDropThrough() throws Exception {
        Game.start("enabled=false\nmax-money-per-spawner=10\nmax-money-per-player=10\n");
        class_1657 player = new class_1657(WORLD, UUID.randomUUID());
        assertEquals(500L, kill(spawn(1), player, 500L));
        assertEquals(500L, kill(spawn(1), player, 500L));
    }
}
