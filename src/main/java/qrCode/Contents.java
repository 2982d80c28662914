package qrCode;

import android.provider.ContactsContract;

/**
 * Names of the values QrCodeEncoder reads from its bundle.
 */
public final class Contents {
    private Contents() {
    }

    public static final class Type {
        // The bundle holds a contact: name, phones, e-mail and web site
        public static final String CONTACT = "CONTACT_TYPE";
    }

    public static final String URL_KEY = "URL_KEY";

    // Bundle keys of the main, second and third phone
    public static final String[] PHONE_KEYS = {
            ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE
    };
}
