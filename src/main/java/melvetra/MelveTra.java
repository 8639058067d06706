/*
 * Caps the currency that mobs from spawners drop, both per spawner and per attacking player.
 * MobSpawnerLogicMixin tags each spawned entity through markFromSpawner. EntityDropMixin then
 * sends every dropped stack to limitDrop, which lets it pass, cancels it by setting a null return
 * value, or cancels it and drops a smaller amount. In money mode each spawner has a budget that
 * resets every windowTicks; in time mode a spawner pays out only during an earning window, then
 * drops nothing until its cooldown ends. Settings load lazily on the first hook call, and the
 * per-player budgets are written to disk after each charge.
 */
package melvetra;

import com.glisco.numismaticoverhaul.currency.CurrencyHelper;
import com.glisco.numismaticoverhaul.item.CurrencyItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import melvetra.mixin.AttackingPlayerAccessor;

public final class MelveTra {
    /**
     * Read relative to the working directory; written with the default values on first load if it
     * does not exist.
     */
    private static final Path CONFIG_PATH = Path.of("config", "spawner-money-limiter.properties");
    /**
     * Loaded once with the config and fully rewritten each time a player is charged or refunded.
     */
    private static final Path PLAYER_BUDGET_PATH = Path.of("config", "spawner-money-limiter-player-budgets.properties");
    /**
     * Keyed "worldId:packedPos"; held in memory only, and entries are only ever added.
     */
    private static final Map<String, Budget> BUDGETS = new HashMap<>();
    /**
     * Keyed by the attacking player's UUID string.
     */
    private static final Map<String, Budget> PLAYER_BUDGETS = new HashMap<>();
    // Set while dropping an already limited amount so the drop hook lets it through.
    private static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> false);

    /**
     * Set before any file access, so a failed read keeps the defaults and is not retried.
     */
    private static boolean loaded;
    private static boolean enabled = true;
    /**
     * "time" in any letter case selects earning/cooldown limiting; every other value behaves as
     * money mode.
     */
    private static String limitMode = "money";
    private static long maxMoneyPerSpawner = 250L;
    /**
     * At 20 ticks per second: 36,000 is 30 minutes, 12,000 is 10 minutes, 216,000 is 3 hours and
     * 1,728,000 is 24 hours.
     */
    private static long windowTicks = 36_000L;
    private static long earningWindowTicks = 12_000L;
    private static long cooldownTicks = 216_000L;
    private static boolean playerLimitEnabled = true;
    private static long maxMoneyPerPlayer = 2_000L;
    private static long playerWindowTicks = 1_728_000L;

    private MelveTra() {
    }

    /**
     * Stores the world's registry id string and the packed block position; an entity that is not
     * SpawnerTracked is left untagged.
     */
    public static void markFromSpawner(class_1297 entity, class_1937 world, long pos) {
        if (entity instanceof SpawnerTracked tracked) {
            tracked.melveTra$setSpawnerOrigin(world.method_27983().method_29177().toString(), pos);
        }
    }

    /**
     * Checks run in a fixed order: bypass, currency item, positive value, the time block, the
     * player cap, then the spawner cap. Example in money mode with a 250 cap, 200 already spent
     * and a 100 drop: the player is charged 100, the spawner allows 50 (spent becomes 250), the
     * player gets 50 back, and 50 is dropped again under the bypass.
     */
    public static void limitDrop(class_1297 entity, class_1799 stack, CallbackInfoReturnable<class_1542> returnable) {
        loadConfig();
        if (!enabled || BYPASS.get()) {
            return;
        }
        if (!(stack.method_7909() instanceof CurrencyItem item)) {
            return;
        }

        long value = item.getValue(stack);
        if (value <= 0L) {
            return;
        }
        // In time mode a blocked spawner cancels the drop before any player charge is made.
        if ("time".equalsIgnoreCase(limitMode) && shouldBlockForTimeLimit(entity)) {
            returnable.setReturnValue(null);
            return;
        }

        // The returned amount has already been added to the player's spent.
        long playerAllowedValue = getPlayerAllowedValue(entity, value);
        if (playerAllowedValue <= 0L) {
            returnable.setReturnValue(null);
            return;
        }
        if (playerAllowedValue < value) {
            returnable.setReturnValue(null);
            // Given back and re-dropped through this hook, so the allowed value is charged once and
            // the spawner cap applies to it too.
            getPlayerAllowedValue(entity, -playerAllowedValue);
            CurrencyHelper.getAsStacks(playerAllowedValue, 4).forEach(entity::method_5775);
            return;
        }
        // Entities without a spawner tag keep the full drop once the player charge has passed.
        if (!(entity instanceof SpawnerTracked tracked)) {
            return;
        }

        String world = tracked.melveTra$getSpawnerWorld();
        long pos = tracked.melveTra$getSpawnerPos();
        // Long.MIN_VALUE is the untagged default set in EntityDropMixin.
        if (world == null || pos == Long.MIN_VALUE) {
            return;
        }

        long worldTime = entity.method_37908().method_8510();
        // The world id is part of the key, so the same coordinates in different dimensions have
        // separate budgets.
        String budgetKey = world + ":" + pos;
        Budget budget = BUDGETS.computeIfAbsent(budgetKey, key -> new Budget(worldTime));
        // Time mode never adds to spent; it only moves windowStart.
        if ("time".equalsIgnoreCase(limitMode)) {
            long elapsed = worldTime - budget.windowStart;
            if (elapsed >= earningWindowTicks + cooldownTicks) {
                budget.windowStart = worldTime;
                elapsed = 0L;
            }
            if (elapsed >= earningWindowTicks) {
                returnable.setReturnValue(null);
            }
            return;
        }
        // The window resets lazily, on the first drop after windowTicks have passed, not on a
        // fixed schedule.
        if (worldTime - budget.windowStart >= windowTicks) {
            budget.windowStart = worldTime;
            budget.spent = 0L;
        }

        // Math.max keeps the remainder at zero when spent is above the cap, for example after the
        // cap is lowered.
        long max = Math.max(0L, maxMoneyPerSpawner - budget.spent);
        // Nothing drops, so the player's whole charge is refunded.
        if (max <= 0L) {
            returnable.setReturnValue(null);
            getPlayerAllowedValue(entity, -value);
            return;
        }

        // With a cap of 250 and 200 spent, max is 50, so a 100 drop gives allowed 50 and spent
        // 250.
        long allowed = Math.min(max, value);
        budget.spent += allowed;
        if (allowed == value) {
            return;
        }

        returnable.setReturnValue(null);
        // The player gets back what the spawner cap kept: a negative value is added to spent as is.
        getPlayerAllowedValue(entity, allowed - value);
        // The bypass keeps these stacks from being charged again when they come back through the
        // drop hook.
        dropAllowedCurrency(entity, allowed);
    }

    /**
     * The finally block clears the thread-local flag even if a drop throws, so later drops on that
     * thread are limited again.
     */
    private static void dropAllowedCurrency(class_1297 entity, long value) {
        BYPASS.set(true);
        try {
            for (class_1799 dropped : CurrencyHelper.getAsStacks(value, 4)) {
                entity.method_5775(dropped);
            }
        } finally {
            BYPASS.set(false);
        }
    }

    /**
     * Takes the place of the currency stack creation in mob loot. In time mode, while the spawner
     * is cooling down, it returns an empty list so no currency stacks are made; in all other cases
     * the stacks pass unchanged and limitDrop applies any caps when they drop.
     */
    public static List<class_1799> limitNumismaticMobReward(class_1297 entity, long value, int count) {
        loadConfig();
        if (!enabled || BYPASS.get() || !"time".equalsIgnoreCase(limitMode) || value <= 0L) {
            return CurrencyHelper.getAsStacks(value, count);
        }
        if (shouldBlockForTimeLimit(entity)) {
            return List.of();
        }
        return CurrencyHelper.getAsStacks(value, count);
    }

    /**
     * The budget is created on the first drop, so the earning window starts then. With defaults,
     * drops pass for elapsed 0–11,999, are blocked from 12,000 to 227,999, and at 228,000 the
     * window restarts.
     */
    private static boolean shouldBlockForTimeLimit(class_1297 entity) {
        if (!(entity instanceof SpawnerTracked tracked)) {
            return false;
        }
        String world = tracked.melveTra$getSpawnerWorld();
        long pos = tracked.melveTra$getSpawnerPos();
        if (world == null || pos == Long.MIN_VALUE) {
            return false;
        }

        long worldTime = entity.method_37908().method_8510();
        String budgetKey = world + ":" + pos;
        Budget budget = BUDGETS.computeIfAbsent(budgetKey, key -> new Budget(worldTime));
        long elapsed = worldTime - budget.windowStart;
        if (elapsed >= earningWindowTicks + cooldownTicks) {
            budget.windowStart = worldTime;
            elapsed = 0L;
        }
        return elapsed >= earningWindowTicks;
    }

    /**
     * The value is signed: a positive value charges the player and a negative value refunds them,
     * because min(max, negative) is the negative value. Example: 2,000 spent and value -50 gives
     * -50, so spent becomes 1,950. The value comes back uncharged when the player limit is off,
     * the entity is not living, or there is no attacking player.
     */
    private static long getPlayerAllowedValue(class_1297 entity, long value) {
        if (!playerLimitEnabled || !(entity instanceof class_1309)) {
            return value;
        }
        class_1657 player = ((AttackingPlayerAccessor) entity).melveTra$getAttackingPlayer();
        if (player == null) {
            return value;
        }

        long worldTime = entity.method_37908().method_8510();
        String playerId = player.method_5667().toString();
        Budget budget = PLAYER_BUDGETS.computeIfAbsent(playerId, id -> new Budget(worldTime));
        if (worldTime - budget.windowStart >= playerWindowTicks) {
            budget.windowStart = worldTime;
            budget.spent = 0L;
        }

        long max = Math.max(0L, maxMoneyPerPlayer - budget.spent);
        long allowed = Math.min(max, value);
        budget.spent += allowed;
        // Each charge rewrites the whole file synchronously on the calling thread.
        savePlayerBudgets();
        return allowed;
    }

    /**
     * Defaults go into the Properties first, so missing keys keep their defaults and a newly
     * created file lists every key. IO errors are ignored and the defaults stay.
     */
    private static void loadConfig() {
        if (loaded) {
            return;
        }
        loaded = true;

        Properties properties = new Properties();
        properties.setProperty("enabled", Boolean.toString(enabled));
        properties.setProperty("limit-mode", limitMode);
        properties.setProperty("max-money-per-spawner", Long.toString(maxMoneyPerSpawner));
        properties.setProperty("window-ticks", Long.toString(windowTicks));
        properties.setProperty("earning-window-ticks", Long.toString(earningWindowTicks));
        properties.setProperty("cooldown-ticks", Long.toString(cooldownTicks));
        properties.setProperty("player-limit-enabled", Boolean.toString(playerLimitEnabled));
        properties.setProperty("max-money-per-player", Long.toString(maxMoneyPerPlayer));
        properties.setProperty("player-window-ticks", Long.toString(playerWindowTicks));

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.exists(CONFIG_PATH)) {
                try (InputStream stream = Files.newInputStream(CONFIG_PATH)) {
                    properties.load(stream);
                }
            } else {
                try (OutputStream stream = Files.newOutputStream(CONFIG_PATH)) {
                    properties.store(stream, "Spawner Money Limiter. 20 ticks = 1 second. limit-mode can be money or time.");
                }
            }
        } catch (IOException ignored) {
        }

        // Every tick setting is raised to at least 20 and the player cap to at least 0. The
        // spawner cap is not clamped, but a negative value acts as zero through the Math.max in
        // limitDrop.
        enabled = Boolean.parseBoolean(properties.getProperty("enabled", Boolean.toString(enabled)));
        limitMode = properties.getProperty("limit-mode", limitMode).trim();
        maxMoneyPerSpawner = parseLong(properties.getProperty("max-money-per-spawner"), maxMoneyPerSpawner);
        windowTicks = Math.max(20L, parseLong(properties.getProperty("window-ticks"), windowTicks));
        earningWindowTicks = Math.max(20L, parseLong(properties.getProperty("earning-window-ticks"), earningWindowTicks));
        cooldownTicks = Math.max(20L, parseLong(properties.getProperty("cooldown-ticks"), cooldownTicks));
        playerLimitEnabled = Boolean.parseBoolean(properties.getProperty("player-limit-enabled", Boolean.toString(playerLimitEnabled)));
        maxMoneyPerPlayer = Math.max(0L, parseLong(properties.getProperty("max-money-per-player"), maxMoneyPerPlayer));
        playerWindowTicks = Math.max(20L, parseLong(properties.getProperty("player-window-ticks"), playerWindowTicks));
        loadPlayerBudgets();
    }

    /**
     * Long.MIN_VALUE marks a parse failure, so malformed entries, and any stored value equal to
     * it, are skipped.
     */
    private static void loadPlayerBudgets() {
        if (!Files.exists(PLAYER_BUDGET_PATH)) {
            return;
        }

        Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(PLAYER_BUDGET_PATH)) {
            properties.load(stream);
        } catch (IOException ignored) {
            return;
        }

        // Each entry is "windowStart,spent" keyed by player UUID.
        for (String playerId : properties.stringPropertyNames()) {
            // With a limit of 2, any further commas stay in the second part, which then fails to
            // parse.
            String[] parts = properties.getProperty(playerId, "").split(",", 2);
            if (parts.length != 2) {
                continue;
            }
            long windowStart = parseLong(parts[0], Long.MIN_VALUE);
            long spent = parseLong(parts[1], Long.MIN_VALUE);
            if (windowStart == Long.MIN_VALUE || spent == Long.MIN_VALUE) {
                continue;
            }
            Budget budget = new Budget(windowStart);
            budget.spent = spent;
            PLAYER_BUDGETS.put(playerId, budget);
        }
    }

    /**
     * IO errors are ignored; the budgets in memory stay current either way.
     */
    private static void savePlayerBudgets() {
        Properties properties = new Properties();
        for (Map.Entry<String, Budget> entry : PLAYER_BUDGETS.entrySet()) {
            Budget budget = entry.getValue();
            properties.setProperty(entry.getKey(), budget.windowStart + "," + budget.spent);
        }
        try {
            Files.createDirectories(PLAYER_BUDGET_PATH.getParent());
            try (OutputStream stream = Files.newOutputStream(PLAYER_BUDGET_PATH)) {
                properties.store(stream, "Spawner Money Limiter player mob-money budgets.");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Catches every exception, so a null value (from trim) and bad text both return the fallback.
     */
    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * windowStart is in world-time ticks; spent is in currency units and goes down on refunds.
     */
    private static final class Budget {
        private long windowStart;
        private long spent;

        private Budget(long windowStart) {
            this.windowStart = windowStart;
        }
    }
}
