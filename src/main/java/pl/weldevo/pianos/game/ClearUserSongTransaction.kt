/*
 * Realm transaction that casts the song to CloudSongData and clears isAdded and userName;
 * removeSong runs it for classType 1.
 */
package pl.weldevo.pianos.game

import io.realm.Realm
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.repository.CloudSongData

internal class ClearUserSongTransaction(private val song: ISongData) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val cloud = song as CloudSongData
        cloud.isAdded = false
        cloud.userName = null
    }
}
