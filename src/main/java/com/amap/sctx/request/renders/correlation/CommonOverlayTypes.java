/*
 * A process-wide record of the overlay types that have had data set; every access is synchronized
 * on the class.
 */
package com.amap.sctx.request.renders.correlation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 已设置过自定义纹理数据的类型登记
 */
public class CommonOverlayTypes {
    /**
     * Keeps first-insertion order and ignores duplicates: adding 5, 2, 5 leaves [5, 2].
     */
    private static final Set<Integer> TYPES = new LinkedHashSet<>();

    public static synchronized void add(int type) {
        TYPES.add(type);
    }

    public static synchronized List<Integer> getTypes() {
        // Returns a copy, so callers can iterate while other threads add or clear.
        return new ArrayList<>(TYPES);
    }

    public static synchronized void clear() {
        TYPES.clear();
    }
}
