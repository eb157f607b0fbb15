package info.done.nios4.utils.locale;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.Currency;
import java.util.Locale;

/**
 * The first of the device's preferred locales, as the servers and the currency fields want it.
 */
public final class LocaleUtils {

	private static Locale getFirstLocale() {
		Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
		return locale != null ? locale : Locale.getDefault();
	}

	/**
	 * The language tag of the first locale, for example "it-IT".
	 */
	public static String getFirstLocaleAsString() {
		return getFirstLocale().toLanguageTag();
	}

	/**
	 * The ISO 4217 code of the first locale's currency; "EUR" when the locale names no country.
	 */
	public static String getFirstLocaleCurrencyCode() {
		try {
			return Currency.getInstance(getFirstLocale()).getCurrencyCode();
		} catch (IllegalArgumentException e) {
			return "EUR";
		}
	}

}
