// Stand-in for the Minecraft server: one world with one spawner, whose mobs one player kills.
// Arguments: <kills> <money-per-kill> <ticks-between-kills>. Settings and budgets live in config/.
package standin;

import com.glisco.numismaticoverhaul.item.CurrencyItem;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1917;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

public final class Server {
    private Server() {
    }

    public static void main(String[] args) {
        int kills = Integer.parseInt(args[0]);
        long moneyPerKill = Long.parseLong(args[1]);
        long ticksBetweenKills = Long.parseLong(args[2]);
        class_3218 world = new class_3218(new class_5321(new class_2960("minecraft", "overworld")));
        class_1657 player = new class_1657(world, new UUID(0L, 1L));
        long total = 0L;
        for (int kill = 1; kill <= kills; kill++) {
            world.time += ticksBetweenKills;
            long dropped = kill(spawn(world, new class_2338(0, 64, 0)), player, moneyPerKill);
            total += dropped;
            System.out.println("kill " + kill + " at tick " + world.time + ": dropped " + dropped);
        }
        System.out.println("total dropped: " + total);
    }

    /**
     * Lets the spawner at pos tick once and returns the mob it spawned.
     */
    public static class_1309 spawn(class_3218 world, class_2338 pos) {
        new class_1917().method_31588(world, pos);
        return (class_1309) world.entities.get(world.entities.size() - 1);
    }

    /**
     * Has the player (or nobody) kill the mob, whose loot holds the reward; returns the money dropped.
     */
    public static long kill(class_1309 mob, class_1657 player, long reward) {
        List<class_1297> entities = mob.method_37908().entities;
        int before = entities.size();
        mob.field_6258 = player;
        mob.moneyReward = reward;
        mob.dropLoot(new class_1282(), true);
        long dropped = 0L;
        for (class_1297 entity : entities.subList(before, entities.size())) {
            if (entity instanceof class_1542 item && item.stack.method_7909() instanceof CurrencyItem coin) {
                dropped += coin.getValue(item.stack);
            }
        }
        return dropped;
    }
}
