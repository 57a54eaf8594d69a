/*
 * Formats a song's length in seconds as zero-padded minutes and seconds.
 */
package pl.weldevo.pianos.playlist;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class SongTimeFormatKt {

    public static String getTimeString(
        ISongData song
    ) {
        // 125 seconds gives 2 minutes and 5 seconds, "02:05"; minutes are not capped at 59, so
        // 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.SECONDS.toMinutes(song.getLengthSeconds()),
                song.getLengthSeconds()
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.
                        toMinutes(song.getLengthSeconds())));
    }
}
