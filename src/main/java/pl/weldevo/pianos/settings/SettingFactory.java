/*
 * Builds the three setting kinds. Each takes its title from settings_array at the given id, and
 * that id also becomes the item's preference id. An id beyond that array's length throws when the
 * title is looked up.
 */
package pl.weldevo.pianos.settings;

import android.content.res.Resources;

import pl.weldevo.pianolessonsbach.R;

class SettingFactory {
    static private String[] getOptions(Resources resources){
        return resources.getStringArray(R.array.settings_array);
    }

    static public SettingItem createLanguageSetting(int id, SettingsAdapter adapter){
        Resources resources = adapter.getResources();
        return new LanguageSetting(
            SettingFactory.getOptions(resources)[id],
            resources.getStringArray(R.array.languages_array),
             id, adapter);
        }

    static public SettingItem createBooleanSetting(int id, SettingsAdapter adapter) {
        Resources resources = adapter.getResources();
        return new BooleanSetting(
            SettingFactory.getOptions(resources)[id],
            resources.getStringArray(R.array.boolean_array),
            id, adapter);
    }

    /**
     * Offers 15 labels, "10" through "24", so position p reads as size p + 10, matching
     * NumberSetting's offset; for example, position 4 shows "14".
     */
    static public SettingItem createNumberSetting(int id, SettingsAdapter adapter){
        Resources resources = adapter.getResources();
        final int SIZE = 15;
        String values[] = new String[SIZE];
        for(int i=0; i<SIZE; ++i){
            values[i] = Integer.toString(i+10);
        }
        return new NumberSetting(
            SettingFactory.getOptions(resources)[id],
            values,
            id, adapter
        );
    }

}
