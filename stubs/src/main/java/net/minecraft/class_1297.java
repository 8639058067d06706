// Stand-in for Minecraft's entity (class_1297), with only what the mod and the stand-in server use.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1937 world;
    protected UUID uuid = UUID.randomUUID();

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public class_1937 method_37908() {
        return world;
    }

    public UUID method_5667() {
        return uuid;
    }

    /**
     * Drops the stack as a new item entity in this entity's world.
     */
    public class_1542 method_5775(class_1799 stack) {
        class_1542 item = new class_1542(world, stack);
        world.entities.add(item);
        return item;
    }
}
