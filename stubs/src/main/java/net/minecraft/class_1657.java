// Stand-in for Minecraft's player (class_1657).
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    public class_1657(class_1937 world, UUID uuid) {
        super(world);
        this.uuid = uuid;
    }
}
