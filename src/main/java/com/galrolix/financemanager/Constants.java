/*
 * Holds the app's shared string and number constants, grouped by use. These cover a preferences
 * file name and keys, a request code, a remote web service's endpoint and operation names,
 * certificate and key-pair parameters, text and hash algorithm names, and intent extra keys. The
 * nested classes and interfaces only group names, and none holds state.
 */
package com.galrolix.financemanager;

public class Constants {

    public static final String APP_PREFS_FILE_NAME = "WISeID_Prefs";

    public static class REQUEST_CODE {

        public static final int RC_REQUEST = 1001;
    };

    /**
     * Endpoint and XML namespace of the remote web service, with its operation, type and element
     * names. These strings have to match what the service defines exactly.
     */
    public static class CertifyIdServices {
        public static final String URL = "https://secure.certifyid.com/certifyid/CIDWebServices/CIDWebServices.asmx";
        public static final String NAMESPACE = "https://secure.certifyid.com/certifyid/CIDWebServices/";
        public static class MethodNames {
            public static final String GET_SALT= "GetSalt";
            public static final String HASHED_USERNAME_PASSWORD_AUTHENTICATION = "HashedUsernamePasswordAuthentication";
            public static final String CREATE_ACCOUNT= "CreateAccount";
            public static final String GET_PROFILE = "GetProfile";
            public static final String UPDATE_PROFILE = "UpdateProfile";
            public static final String SUBMIT_REQUEST = "SubmitRequest";
        }

        public static class TagDataTypeNames {
            public static final String CID_CREATE_ACCOUNT_INPUT_TYPE_NAME = "CidIdentity";
        }

        public static class TagNames {
            public static final String oIdentity = "oIdentity";
        }
    }

    /**
     * Renaming or reordering these constants changes their name() and ordinal(), and with them any
     * key derived from them.
     */
    public enum PreferenceKeys {
        PREF_SQLITE_KEYSTORE_HELPER_HASHED_PASSWORD,
        PREF_WEB_TRUST_POINTS
    }

    public interface PreferenceNames {
        public static final String REGISTERED_USER = "registeredUser";
        public static final String REGISTERED_USER_PASSWORD = "registeredUserPassword";
        public static final String NO_PASSWORD = "noPassword";
        public static final String IS_CERTIFICATE_CREATED = "isCertificateCreated";
    };

    /**
     * Key-pair and certificate settings: the X.509 certificate type, RSA key pairs from the
     * provider named BC, and 2048-bit keys. The keystore file is found by the file name, alias and
     * passwords set here.
     */
    public interface Security {
        public interface CertificateTypes {
            public static final String X_509 = "X.509";
        }
        public interface KeyPairGenAlgNames {
            public static final String RSA = "RSA";
        }

        public interface ProviderNames {
            public static final String BC = "BC";
        }

        public static final int KEY_SIZE_2048 = 2048;
        public static final String WISEID_KEYSTORE_NAME = "wiseid_keystore.jks";
        public static final String WISEID_KEYSTORE_PASSWORD = "secret";
        public static final String WISEID_KEY_ALIAS = "wiseid_key_alias";
        public static final String WISEID_KEY_PASSWORD = "secret";
    }

    /**
     * PEM delimiters that surround the Base64 text of a certificate.
     */
    public static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    public static final String END_CERTIFICATE = "-----END CERTIFICATE-----";
    public static final String CHARSET_NAME_UTF8 = "UTF-8";
    /**
     * Standard Java security algorithm names, so they can be passed directly to Signature and
     * MessageDigest lookups.
     */
    public static final String SIG_ALG_NAME_SHA1withRSA = "SHA1withRSA";
    public static final String HASH_ALG_SHA1 = "SHA-1";
    public static final String SHARED_SALT = "SHARED_SALT_PLACEHOLDER";
    public static final String DEFAULT_MASTER_PASSWORD = "nopassword";

    public static final int MAXIMUM_TRUST_WEB_LEVEL = 60;

    /**
     * Intent extra keys, so sender and receiver must use the same constant.
     */
    public static interface IntentParams {
        public static final String SAVED_WISEID_PROFILE_JSON_STRING = "savedWiseidProfileJSONString";
        public static final String IMPORTED_WISEID_PROFILE_JSON_STRING = "importedWiseidProfileJSONString";
    }
}
