package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the unserved cachewebviewlib's set of cacheable file extensions.
 */
public class CacheExtensionConfig {
    private final Set<String> removed = new HashSet<>();

    public CacheExtensionConfig removeExtension(String extension) {
        removed.add(extension);
        return this;
    }
}
