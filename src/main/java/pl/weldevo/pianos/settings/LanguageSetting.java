package pl.weldevo.pianos.settings;

import pl.weldevo.pianolessonsbach.R;

class LanguageSetting extends SettingItem {
   LanguageSetting(String title, String[] languages, int value, SettingsAdapter owner) {
       super(title,languages,value,owner);

    }
    @Override
    protected void onValueChosen(int newValue) {

        // The chosen index selects the code at the same position, so languages_codes_array must
        // stay aligned with languages_array.
        String[] resources = this.getAdapterOwner().getResources2().getStringArray(R.array.languages_codes_array);

        this.getAdapterOwner().setLanguage(resources[newValue]);
        this.saveValue(newValue);

    }

    @Override
    protected int defaultValue() {

        String languageCode = getAdapterOwner().getResources2().getString(R.string.language_code);

        String[] resources = getAdapterOwner().getResources2().getStringArray(R.array.languages_codes_array);

        int defaultLanguage = 0;

        // Stays at index 0 when the resource language code is not in the list.
        for(int i=0; i<resources.length; i++){
            if(resources[i].equals(languageCode)){
                defaultLanguage = i;
                break;
            }
        }

        return defaultLanguage;
    }

}
