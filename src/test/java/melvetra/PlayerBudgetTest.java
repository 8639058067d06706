/*
 * Tests the per-player money cap under the default settings, which @BeforeAll gets by deleting the
 * settings file. It also seeds the budgets file, and the tests then kill mobs and read the saved
 * budgets back. WORLD, its clock and the budgets file are shared, so each test sets the time it
 * needs before killing.
 */
package melvetra;

import static melvetra.Game.WORLD;
import static melvetra.Game.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static standin.Server.kill;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlayerBudgetTest {
    private static final Path BUDGETS = Path.of("config", "spawner-money-limiter-player-budgets.properties");
    private static final UUID PLAYER = new UUID(0L, 1L);

    @BeforeAll
    static void lastRun() throws Exception {
        Game.start(null);
        // PLAYER starts with one readable entry: window start 0 and 1900 spent. The other two
        // lines have an unreadable total and no value.
        Files.writeString(BUDGETS, PLAYER + "=0,1900\n" + new UUID(0L, 2L) + "=0,x\nbroken\n");
    }

    private static Properties read(Path path) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(path)) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void playerCapCarriesOverRunsAndMobs() throws Exception {
        class_1657 player = new class_1657(WORLD, PLAYER);
        WORLD.time = 10L;
        // An unmarked mob still counts against the player: 1900 + 60 = 1960. The spawner kill is
        // then cut to 40, reaching 2000, and after that nothing drops.
        assertEquals(60L, kill(new class_1309(WORLD), player, 60L));
        assertEquals(40L, kill(spawn(1), player, 60L));
        assertEquals(0L, kill(new class_1309(WORLD), player, 60L));
        Properties saved = read(BUDGETS);
        // The two malformed seeded lines are expected to be gone once the file is rewritten.
        assertEquals(Set.of(PLAYER.toString()), saved.stringPropertyNames());
        assertEquals("0,2000", saved.getProperty(PLAYER.toString()));
        // 1,728,000 is the default player-window-ticks checked below, so the window opened at tick
        // 0 has run out and the budget resets.
        WORLD.time = 1_728_000L;
        assertEquals(60L, kill(new class_1309(WORLD), player, 60L));
    }

    @Test
    void playerIsChargedOnlyWhatTheSpawnerLetsDrop() throws Exception {
        UUID id = new UUID(0L, 3L);
        class_1657 player = new class_1657(WORLD, id);
        WORLD.time = 10L;
        // The default spawner cap of 250 cuts 300 to 250, and the player is charged the 250 that
        // dropped. The blocked second kill adds nothing, giving "10,250".
        assertEquals(250L, kill(spawn(5), player, 300L));
        assertEquals(0L, kill(spawn(5), player, 100L));
        assertEquals("10,250", read(BUDGETS).getProperty(id.toString()));
    }

    @Test
    void missingSettingsAreWrittenWithTheDefaults() throws Exception {
        // A kill with no player and reward 1 only serves to make the mod read its settings and
        // write the missing file.
        kill(new class_1309(WORLD), null, 1L);
        Properties settings = read(Path.of("config", "spawner-money-limiter.properties"));
        assertEquals(9, settings.size());
        assertEquals("money", settings.getProperty("limit-mode"));
        assertEquals("250", settings.getProperty("max-money-per-spawner"));
        assertEquals("1728000", settings.getProperty("player-window-ticks"));
    }
}
