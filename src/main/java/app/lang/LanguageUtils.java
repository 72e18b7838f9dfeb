package app.lang;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.flashTV51.R;

import java.util.Locale;

/**
 * Language and small view helpers shared by the screens: the app locale, the translation target
 * language, focus switching, a positioned toast and the play time text.
 */
public class LanguageUtils {

    /**
     * Makes a view focusable or not; with request it also takes the focus.
     */
    public static void setViewFocus(View view, boolean focusable, boolean request) {
        if (null == view) {
            return;
        }
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        if (request) {
            view.requestFocus();
        }
    }

    /**
     * Short toast with the custom toast layout at gravity/x/y, text size in pixels.
     */
    public static void showToast(Activity activity, String msg, int gravity, int x, int y, int textPx) {
        if (null == activity) {
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.toast_layout, null);
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(msg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx);
        Toast toast = new Toast(activity);
        toast.setGravity(gravity, x, y);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Locale the context's resources use.
     */
    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Translation language of the app locale: "zh-CN" / "zh-TW" for Chinese, else the language code.
     */
    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                    || "Hant".equals(locale.getScript())) {
                return "zh-TW";
            }
            return "zh-CN";
        }
        return language;
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String formatTime(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Applies a language tag ("en", "zh-CN", ...) to the app's resources; "" means the system
     * language.
     */
    public static void setLanguage(Context context, String tag) {
        Locale locale = (null == tag || tag.isEmpty())
                ? Resources.getSystem().getConfiguration().locale : Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (null != app && app.getResources() != context.getResources()) {
            apply(app.getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
