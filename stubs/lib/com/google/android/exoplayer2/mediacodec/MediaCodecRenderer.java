package com.google.android.exoplayer2.mediacodec;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        /**
         * ExoPlayer builds this exception from a Format; here the mime type and the other fields
         * are set straight from the arguments.
         */
        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName, Throwable cause) {
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
