// Stand-in for Minecraft's world (class_1937): its key, its clock and the entities in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();
    public long time;
    private final class_5321 key;

    public class_1937(class_5321 key) {
        this.key = key;
    }

    public class_5321 method_27983() {
        return key;
    }

    public long method_8510() {
        return time;
    }
}
