/*
 * A two-option spinner setting: position 1 turns subtitles on and position 0 turns them off, and
 * the choice is stored; the default is 0, off.
 */
package pl.weldevo.pianos.settings;

class BooleanSetting extends SettingItem {
    BooleanSetting(String title, String[] booleanValues, int index, SettingsAdapter owner) {
        super(title,booleanValues,index,owner);

    }

    @Override
    protected void onValueChosen(int newValue) {
        this.getAdapterOwner().setSubtitlesEnabled(newValue==1);
        this.saveValue(newValue);
    }
    @Override
    protected int defaultValue(){
        return 0;
    }

}
