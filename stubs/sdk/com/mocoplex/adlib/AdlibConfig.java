// Stand-in for the Adlib configuration: keeps the bound platform names, never loads their classes.
package com.mocoplex.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {

    private static final AdlibConfig instance = new AdlibConfig();
    private final Map<String, String> platforms = new HashMap<String, String>();

    public static AdlibConfig getInstance() {
        return instance;
    }

    public synchronized void bindPlatform(String name, String className) {
        platforms.put(name, className);
    }
}
