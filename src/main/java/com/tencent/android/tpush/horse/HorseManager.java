/*
 * A lazily created singleton whose overrides empty the inherited cache and set the inherited state
 * to -1.
 */
package com.tencent.android.tpush.horse;

public class HorseManager extends HorseBase {
    private static HorseManager instance = null;

    private HorseManager() {

    }

    public static synchronized HorseManager getInstance() {
        if (instance == null) {
            instance = new HorseManager();
        }
        return instance;
    }

    @Override
    public void clearCache() {
        // getInstance returns the single instance, so this acts on the same cache as this object.
        getInstance().getCache().clear();
    }

    @Override
    public void resetState() {
        getInstance().setState(-1);
    }
}
