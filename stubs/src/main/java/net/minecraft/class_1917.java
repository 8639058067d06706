// Stand-in for Minecraft's mob spawner logic (class_1917): each server tick spawns one mob.
package net.minecraft;

public class class_1917 {
    public void method_31588(class_3218 world, class_2338 pos) {
        world.method_30736(new class_1309(world));
    }
}
