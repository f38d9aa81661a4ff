/*
 * Both durations are mutable nanosecond values that a subclass must back with storage or
 * accessors.
 */
package video

/** Shape of ExoPlayer's VideoFrameReleaseHelper (its vsync fields are private), a library internal that the merged callback (MultiCallback) reaches; nothing in the app builds it. */
abstract class FrameReleaseTimer {
    abstract var frameDurationNs: Long
    abstract var releaseOffsetNs: Long
}
