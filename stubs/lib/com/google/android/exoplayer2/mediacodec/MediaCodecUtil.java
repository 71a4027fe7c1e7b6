package com.google.android.exoplayer2.mediacodec;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
        /**
         * Public here; ExoPlayer keeps this constructor private, so there only MediaCodecUtil
         * raises this exception.
         */
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
