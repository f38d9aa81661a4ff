/*
 * Has one abstract member, releaseOutputBuffer, which takes a SimpleDecoderOutputBuffer; a
 * subclass supplies the body.
 */
package com.google.android.exoplayer2.ext.opus

import com.google.android.exoplayer2.decoder.SimpleDecoderOutputBuffer

/** Shape of the ExoPlayer Opus extension's decoder (not a dependency), a library internal that the merged callback (MultiCallback) reaches; nothing in the app builds it. */
abstract class OpusDecoder {
    abstract fun releaseOutputBuffer(buffer: SimpleDecoderOutputBuffer)
}
