package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Nothing is decoded, so no source knows its real length: every source plays for this long.
     */
    public static long nominalDurationMs = 60000;

    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;

    public interface EventListener {
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // The extractors factory, handler and listener are dropped, and uri and the factory are
        // kept as public fields, which ExoPlayer keeps private.
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
