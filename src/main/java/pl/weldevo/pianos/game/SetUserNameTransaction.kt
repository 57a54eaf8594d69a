/*
 * Realm transaction that casts the song to CloudSongData and sets its userName, possibly to null;
 * renameSong runs it for classType 1 songs.
 */
package pl.weldevo.pianos.game

import io.realm.Realm
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.repository.CloudSongData

internal class SetUserNameTransaction(
    private val song: ISongData,
    private val userSongName: String?
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val cloud = song as CloudSongData
        cloud.userName = userSongName
    }
}
