package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public final class SimpleCache implements Cache {

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        // Only creates the directory; the evictor is ignored and nothing is stored.
        cacheDir.mkdirs();
    }
}
