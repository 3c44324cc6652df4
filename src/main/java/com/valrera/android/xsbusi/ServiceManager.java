/*
 * Lazily creates and caches one instance per class through its no-argument constructor, all under
 * one class-wide lock.
 */
package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {

    static Map<Class<?>, Object> services = new HashMap<>();

    /**
     * A failing constructor is rethrown wrapped and nothing is cached, so the next call tries
     * again; services is package-visible so tests can clear it.
     */
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }
}
