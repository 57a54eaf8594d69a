/*
 * Realm transaction that sets a song's title, possibly to null; renameSong uses it for songs whose
 * classType is not 1.
 */
package pl.weldevo.pianos.game

import io.realm.Realm
import pl.weldevo.pianos.playlist.ISongData

internal class SetSongTitleTransaction(
    private val song: ISongData,
    private val title: String?
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        song.title = title
    }
}
