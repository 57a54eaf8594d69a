/*
 * Realm transaction that marks the add-song dialog as shown, so addCloudSong skips it later.
 */
package pl.weldevo.pianos.game

import io.realm.Realm
import pl.weldevo.pianos.repository.UserData

internal class SetAddSongDialogShownTransaction(private val userData: UserData) :
    Realm.Transaction {
    override fun execute(realm: Realm) {
        userData.setAddSongDialogShowed()
    }
}
