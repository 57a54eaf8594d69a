/*
 * A size setting where spinner position p means size p + 10: choosing p saves p and applies p +
 * 10. The default position is the base size minus 10, for example 14 gives 4, which shows 14.
 */
package pl.weldevo.pianos.settings;

class NumberSetting extends SettingItem {
    private static final int defaultSize = SettingsAdapter.getBaseSize()-10;

    public NumberSetting(String title, String[] values, int index, SettingsAdapter owner){
        super(title,values,index,owner);
    }

    @Override
    protected void onValueChosen(int newValue) {
        this.saveValue(newValue);
        this.getAdapterOwner().applySetting(newValue+10);

    }

    @Override
    protected int defaultValue() {
        return defaultSize;
    }
}
