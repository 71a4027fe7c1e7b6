package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public final class CacheDataSource implements DataSource {

    /**
     * The cache, upstream, flags and size limit are all ignored, so nothing is cached.
     */
    public CacheDataSource(Cache cache, DataSource upstream, int flags, long maxCacheFileSize) {
    }
}
