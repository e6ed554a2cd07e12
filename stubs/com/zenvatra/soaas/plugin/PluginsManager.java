// Stand-in for the host engine: plug-in loader.
package com.zenvatra.soaas.plugin;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

public final class PluginsManager {
    private PluginsManager() {
    }

    public static <T> List<T> loadPlugins(Class<T> type) {
        return ServiceLoader.load(type).stream().map(ServiceLoader.Provider::get)
                .sorted(Comparator.comparingInt(plugin -> Optional.ofNullable(plugin.getClass().getAnnotation(Order.class))
                        .map(Order::value).orElse(Integer.MAX_VALUE)))
                .toList();
    }
}
