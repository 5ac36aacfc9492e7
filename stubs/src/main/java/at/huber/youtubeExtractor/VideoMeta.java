// Stand-in for android-youtubeExtractor's VideoMeta (at.huber.youtubeExtractor), not the real
// library.
package at.huber.youtubeExtractor;

public class VideoMeta {
}
