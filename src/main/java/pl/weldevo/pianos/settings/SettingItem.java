/*
 * Base for one settings row: it holds a title, the spinner labels and a preference id. bindSpinner
 * fills a spinner, selects the stored position or the subclass default, and passes each new pick
 * to the subclass's onValueChosen. All storage goes through the owning adapter under the item's
 * id.
 */
package pl.weldevo.pianos.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import pl.weldevo.pianolessonsbach.R;

public abstract class SettingItem {
    private final int index;
    private String title;
    private String[] options;
    private final SettingsAdapter owner;
    private int selectedIndex;

    SettingItem(String title, String[] options, int index, SettingsAdapter owner) {

        this.title = title;
        this.options = options;
        this.index = index;
        this.owner = owner;

    }
    /**
     * Returns the stored position for this id, or defaultValue() when nothing has been saved.
     */
    private int loadValue(){
        return owner.getSetting(index,defaultValue());
    }

    public String getTitle() {
        return title;
    }

     SettingsAdapter getAdapterOwner() {
        return owner;
    }
    void saveValue(int value){
        owner.saveSetting(this.index, value);
    }

    void bindSpinner(Spinner spinnerForSettings) {

        ArrayAdapter aa = new ArrayAdapter<>(spinnerForSettings.getContext(), R.layout.spinner_item, this.options);
        aa.setDropDownViewResource(R.layout.spinner_dropdown_item);

        //Setting the ArrayAdapter data on the Spinner
        spinnerForSettings.setAdapter(aa);
        // Storing the loaded position before the listener is attached makes the spinner's first
        // selection callback match selectedIndex, so it does not re-apply the value; only a real
        // change reaches onValueChosen.
        this.selectedIndex = this.loadValue();
        spinnerForSettings.setSelection(this.selectedIndex);
        spinnerForSettings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {
                if(selectedIndex != position){
                    selectedIndex = position;
                    onValueChosen(selectedIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

     protected int defaultValue(){
        return 0;
    }
     protected abstract void onValueChosen(int newValue);
 }
