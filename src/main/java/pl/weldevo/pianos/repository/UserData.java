package pl.weldevo.pianos.repository;

import io.realm.RealmObject;

/**
 * The single record of the user's state: whether the add-song dialog was shown, and the selected
 * song as class type and id (id 0: none).
 */
public class UserData extends RealmObject {
    private boolean addSongDialogShowed;
    private int selectedClassType;
    private int selectedId;

    public boolean isAddSongDialogShowed() {
        return addSongDialogShowed;
    }

    public void setAddSongDialogShowed() {
        addSongDialogShowed = true;
    }

    public int getSelectedClassType() {
        return selectedClassType;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedSong(int classType, int id) {
        selectedClassType = classType;
        selectedId = id;
    }
}
