// Stand-in for ExoPlayer (obfuscated e.b.b.b.m3.p = audio.AudioAttributes) written for this build.
package e.b.b.b.m3;

/** Audio attributes handed to the player; {@link #p} is the default (usage media, content type unknown). */
public final class p {
    /** AudioAttributes.DEFAULT. */
    public static final p p = new p(android.media.AudioAttributes.CONTENT_TYPE_UNKNOWN,
            android.media.AudioAttributes.USAGE_MEDIA);

    private final int contentType;
    private final int usage;

    private p(int contentType, int usage) {
        this.contentType = contentType;
        this.usage = usage;
    }

    /** The same attributes as the platform type, for android.media.MediaPlayer and AudioManager. */
    public android.media.AudioAttributes toPlatformAttributes() {
        return new android.media.AudioAttributes.Builder()
                .setContentType(contentType)
                .setUsage(usage)
                .build();
    }
}
