/*
 * A song is eligible only when its id is 1 through 10 or exactly 79.
 */
package pl.weldevo.pianos.song;

import pl.weldevo.pianos.repository.MidiSongData;

public class SongEligibility {

    public static boolean isEligibleSong(MidiSongData midiSongData){
         int songId = midiSongData.getId();

         return (songId >= 1 && songId <= 10 || songId==79);
    }
}
