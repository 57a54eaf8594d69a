/*
 * A spinner setting for the app language. The chosen position indexes the language-code array, and
 * that code is applied through the adapter while the position is saved. The display array and the
 * code array must share one order, since one index serves both.
 */
package pl.weldevo.pianos.settings;

import pl.weldevo.pianolessonsbach.R;

class LanguageSetting extends SettingItem {
   LanguageSetting(String title, String[] languages, int index, SettingsAdapter owner) {
       super(title,languages,index,owner);

    }
    @Override
    protected void onValueChosen(int newValue) {

        String[] languageCodes = this.getAdapterOwner().getResources().getStringArray(R.array.languages_codes_array);

        this.getAdapterOwner().setLanguage(languageCodes[newValue]);
        this.saveValue(newValue);

    }

    @Override
    protected int defaultValue() {

        // The default is the position of the current language_code in the code array; if no entry
        // matches, position 0 is used.
        String languageCode = getAdapterOwner().getResources().getString(R.string.language_code);

        String[] languageCodes = getAdapterOwner().getResources().getStringArray(R.array.languages_codes_array);

        int defaultLanguage = 0;

        for(int i=0; i<languageCodes.length; i++){
            if(languageCodes[i].equals(languageCode)){
                defaultLanguage = i;
                break;
            }
        }

        return defaultLanguage;
    }

}
