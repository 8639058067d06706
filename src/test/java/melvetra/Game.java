package melvetra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

import standin.Server;

/**
 * The world the tests play in, as the stand-in server builds it, and the files they start from.
 */
final class Game {
    static final class_3218 WORLD = new class_3218(new class_5321(new class_2960("minecraft", "overworld")));

    private Game() {
    }

    /**
     * Writes the settings file, or removes it when settings is null, and removes the player budgets.
     */
    static void start(String settings) throws IOException {
        Path path = Path.of("config", "spawner-money-limiter.properties");
        Files.createDirectories(path.getParent());
        Files.deleteIfExists(Path.of("config", "spawner-money-limiter-player-budgets.properties"));
        if (settings == null) {
            Files.deleteIfExists(path);
        } else {
            Files.writeString(path, settings);
        }
    }

    /**
     * A mob that the spawner at (x, 64, 0) spawns.
     */
    static class_1309 spawn(int x) {
        return Server.spawn(WORLD, new class_2338(x, 64, 0));
    }
}
