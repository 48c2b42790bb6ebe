package unnamed;

import java.util.Hashtable;

/**
 * Caches animation sets by name and frees them all at once.
 */
public final class AnimationCache extends BaseStage {
    /**
     * For quicker animation set reuse.
     */
    private Hashtable<String, AnimationSet> cache = new Hashtable<>(256);

    /**
     * Loads the set on first request. Later requests with the same name share that instance.
     */
    final AnimationSet getOrCreate(String name) {
        AnimationSet set = cache.get(name);
        if (set==null) {
            set = new AnimationSet(name);
            cache.put(name, set);
        }
        return set;
    }

    @Override
    public final void update(){
        // Every cached set is freed, so sets obtained earlier must not be used afterwards.
        for (AnimationSet set: cache.values()) {
            set.update();
        }
        cache.clear();
    }

    final boolean trimIfLarge() {
        // Once 128 sets are held, the whole cache is dropped, not just part of it.
        if(cache.size() < 128) return false;
        update();
        return true;
    }
}
