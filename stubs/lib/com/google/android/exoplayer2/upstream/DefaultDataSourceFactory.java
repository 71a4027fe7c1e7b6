package com.google.android.exoplayer2.upstream;

import android.content.Context;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
    }

    @Override
    public DataSource createDataSource() {
        // Each call gives a new DataSource that reads nothing, and all constructor arguments are
        // ignored.
        return new DataSource() {
        };
    }
}
