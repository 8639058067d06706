/*
 * Lets the limiter store and read the spawner world and packed position on an entity.
 */
package melvetra;

public interface SpawnerTracked {
    void melveTra$setSpawnerOrigin(String world, long pos);

    String melveTra$getSpawnerWorld();

    long melveTra$getSpawnerPos();
}
