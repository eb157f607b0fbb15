/*
 * Defines the exceptions raised for sync failures. Localized carries a string resource id, which
 * Error.getErrorMessage shows instead of generic text; the package-seed mismatch and
 * template-instead-of-package cases use it. MissingEncryptionKey carries only a fixed English
 * message. toString appends the cause so logs show both.
 */
package info.done.syncone;

import androidx.annotation.NonNull;

import info.done.nios4.R;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public class SynconeException extends Exception {
    public SynconeException(String s) {
        super(s);
    }

    public SynconeException(String s, Throwable throwable) {
        super(s, throwable);
    }

    @SuppressWarnings("EmptyMethod")
    public static class MissingEncryptionKey extends SynconeException {
        public MissingEncryptionKey() {
            super("An encryption key is required to decrypt an encrypted field");
        }
    }

    public static class Localized extends SynconeException {
        private final int localizedMessageResource;

        public Localized(String message, int localizedMessageResource) {
            super(message);
            this.localizedMessageResource = localizedMessageResource;
        }

        public int getLocalizedMessageResource() {
            return localizedMessageResource;
        }
    }

    public static class PackageSeedNotCompatible extends Localized {
        public PackageSeedNotCompatible(String required, String found) {
            // A null or blank seed prints as the ␢ symbol, so the message never shows an empty
            // pair of quotes.
            super(String.format("Package and DB seeds mismatch or missing: required \"%s\", found \"%s\"",
                    StringUtils.defaultIfBlank(required, "␢"),
                    StringUtils.defaultIfBlank(found, "␢")), R.string.PACKAGE_MISMATCH);
        }
    }

    public static class PackageIsTemplate extends Localized {
        public PackageIsTemplate() {
            super("Loaded data is a template instead of a package", R.string.NOT_A_PACKAGE);
        }
    }

    @NonNull
    @Override
    public String toString() {
        String s = super.toString();
        // For example, "SynconeException: x" with an IOException cause becomes "SynconeException:
        // x (caused by java.io.IOException: y)".
        if (getCause() != null) s += " (caused by " + getCause().toString() + ")";
        return s;
    }
}
