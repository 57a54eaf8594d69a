package pl.weldevo.pianos.playlist;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class SongTimeFormatKt {

    /**
     * Formats seconds as zero-padded minutes and seconds with no cap on minutes. 125 gives "02:05"
     * and 3700 gives "61:40".
     */
    public static String $default$getTimeString(
        ISongData $this_timeString
    ) {
        String min;
        min = String.format(Locale.US, "%02d:%02d",
                TimeUnit.SECONDS.toMinutes($this_timeString.getLengthSeconds()),
                $this_timeString.getLengthSeconds()
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.
                        toMinutes($this_timeString.getLengthSeconds())));
        return min;
    }
}
