/*
 * Static helpers: one builds an RxJava error consumer that logs through Timber with a fixed
 * message. The other switches the activity's resources to the language stored in settings.
 */
package pl.weldevo.pianos.language;

import android.app.Activity;
import android.content.res.Configuration;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

import java.util.Locale;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.settings.SettingsAdapter;

public class LanguageUtils {

    public static Consumer<? super Throwable> errorLogger(String text) {
        return throwable -> Timber.e(throwable, text);
    }

    public static boolean applyLanguage(Activity activity) {
        String languageCode = SettingsAdapter.getLanguageCode(activity);
        // The resources are updated and the activity recreated only when the saved code differs
        // from the current resources' code. The true result tells the caller a recreate is under
        // way.
        if (!languageCode.equals(activity.getResources().getString(R.string.language_code))) {
            Locale locale = new Locale(languageCode);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            activity.getResources().updateConfiguration(configuration, null);
            activity.recreate();
            return true;
        }
        return false;
    }
}
