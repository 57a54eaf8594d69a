/*
 * Backs the settings list and the panel around it. Each row's position doubles as its preference
 * id, and values are kept as ints under "KEY_PREFIX" plus the id in the "SettingsManager"
 * preferences, while the language code is kept under "LANGUAGES_KEY". The adapter also adds the
 * about, more-apps or settings fragment to the container and sets the title, and goBack removes
 * them again. Changes to language, keyboard size and subtitles are forwarded to the PianoActivity.
 */
package pl.weldevo.pianos.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.MoreAppsFragment;
import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.PianoApplication;

public class SettingsAdapter extends ArrayAdapter<SettingItem> {
    /**
     * A non-null field means that fragment was added and not yet removed; goBack checks them in
     * the order about, more apps, settings.
     */
    private AboutFragment aboutFragment;
    private MoreAppsFragment moreAppsFragment;
    private SettingsFragment settingsFragment;
    private final PianoActivity activity;
    private final FrameLayout container;
    private final List<SettingItem> settings;
    private final TextView titleView;
    public SettingsAdapter(PianoActivity context, FrameLayout container, TextView titleView) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        this.activity = context;
        this.container = container;
        this.titleView = titleView;

        settings = createSettings();
        addAll(settings);
    }
    /**
     * Reads the same preferences file and key that saveLanguage writes, so a code chosen in
     * settings wins over the resource default.
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE);

        // Use system language if not set.
        String result = sharedPrefs.getString("LANGUAGES_KEY", null);
        if (result == null) {
            return context.getString(R.string.language_code);
        } else {
            return result;
        }
    }


     /**
      * Returns 18 when the isTablet resource is true and 14 otherwise; it reads through the
      * application instance, so NumberSetting's static default can call it without an adapter.
      */
     public static int getBaseSize() {
         Context tmpContext = PianoApplication.getInstance().getBaseContext();
         if (tmpContext.getResources().getBoolean(R.bool.isTablet)) {
             return 18;
         } else {
             return 14;
         }
     }


    /**
     * List positions double as preference ids: getSizeSetting reads id 1 and isSubtitlesEnabled reads
     * id 2. Changing the order changes which stored value each setting loads.
     */
    private List<SettingItem> createSettings(){
        List<SettingItem> l = new ArrayList<>();
        l.add(SettingFactory.createLanguageSetting(0, this));
        l.add(SettingFactory.createNumberSetting(1,this));
        l.add(SettingFactory.createBooleanSetting(2,this));
        return l;
    }

    public Resources getResources(){
        return activity.getResources();
    }

    public int getSizeSetting() {
        // The stored value is a spinner position, so 10 is added back: with nothing stored on a
        // phone, 14 - 10 = 4, and 4 + 10 = 14.
        return this.getSetting(1, this.getBaseSize()-10)+10;
    }

    /**
     * Closes at most one fragment per call, so one opened over the settings fragment goes first;
     * the settings branch leaves the title unchanged. Returns false when nothing is open.
     */
    public boolean goBack() {

        if(this.aboutFragment != null){
            container.setVisibility(View.INVISIBLE);
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this.aboutFragment);
            transaction.commit();
            this.aboutFragment = null;
            titleView.setText(R.string.settings);
            return true;
        } else if(this.moreAppsFragment != null){
            container.setVisibility(View.INVISIBLE);
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this.moreAppsFragment);
            transaction.commit();
            this.moreAppsFragment = null;
            titleView.setText(R.string.settings);
            return true;
        } else if(this.settingsFragment != null){
            container.setVisibility(View.INVISIBLE);
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this.settingsFragment);
            transaction.commit();
            this.settingsFragment = null;
            return true;
        }

        return false;
    }

    public void showMoreApps(){
        titleView.setText(R.string.more_apps);
        this.moreAppsFragment = new MoreAppsFragment();

        container.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.settingsFragmentLayout, this.moreAppsFragment);
        transaction.commit();
    }
    public void showRating() {
        this.activity.getRatingHelper().showRatingDialog();
    }

    public void showAbout(){
        titleView.setText(R.string.about_title);
        this.aboutFragment = new AboutFragment();

        container.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.settingsFragmentLayout, this.aboutFragment);
        transaction.commit();
    }

    @Override @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and builds a fresh row each time, so every bind re-reads the stored
        // value.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.settings_element, parent, false);

        TextView tv = view.findViewById(R.id.settingElementTextView);

        SettingItem item = this.settings.get(position);
        tv.setText(item.getTitle());

        item.bindSpinner(view.findViewById(R.id.settingElementSpinner));

        return view;
    }

    /**
     * The item list is fixed at construction, so position-based ids stay stable.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void showSettings() {
        titleView.setText(R.string.settings);
        this.settingsFragment = new SettingsFragment();
        // Hands this adapter to the fragment, so it lists these same items.
        this.settingsFragment.setSettingsAdapter(this);

        container.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.settingsFragmentLayout, this.settingsFragment);
        transaction.commit();
    }

    private void saveLanguage(String language) {
        SharedPreferences.Editor preferenceEditor = this.activity.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("LANGUAGES_KEY", language).apply();
    }

    public void setLanguage(String language){
        this.activity.changeLanguage(language);
        // Writing under LANGUAGES_KEY is what later lets getLanguageCode return this choice.
        this.saveLanguage(language);
    }

    public void saveSetting(int id, int value) {
        final String KEY_PREFIX = "KEY_PREFIX";
        SharedPreferences.Editor preferenceEditor = this.activity.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).edit();
        // For example, id 1 is stored as "KEY_PREFIX1"; apply() writes in the background.
        preferenceEditor.putInt(KEY_PREFIX+Integer.toString(id), value).apply();
    }

    public int getSetting(int id, int defaultValue) {
        final String KEY_PREFIX = "KEY_PREFIX";
        SharedPreferences prefs = this.activity.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE);
        // Returns defaultValue when the key was never stored.
        return prefs.getInt(KEY_PREFIX+Integer.toString(id), defaultValue);
    }
    public void applySetting(int value) {
        // Receives the real size, position + 10, from NumberSetting.
        this.activity.setKeyboardMode(value);
    }

    public void setSubtitlesEnabled(boolean enabled) {
        this.activity.setSubtitlesEnabled(enabled);
    }

    public boolean isSubtitlesEnabled(){
        final int defaultSize = 0;
        final int BOOLEAN_SETTINGS = 2;

        // An unset value reads as 0, so subtitles default to off, matching BooleanSetting.
        return (this.getSetting(BOOLEAN_SETTINGS, defaultSize)==1);
    }
}
