package com.drarerio.net.constant;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Flags are single bits and combine with OR, e.g. FLAG_TLSv1_1 | FLAG_TLSv1_2 = 0xC. FLAG_DEFAULT
 * sets no bit.
 */
public interface TLSProtocol {

    /**
     * Source-only annotation so lint can check the int values passed where Flags is expected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {
        FLAG_DEFAULT,
        FLAG_SSLv3,
        FLAG_TLSv1,
        FLAG_TLSv1_1,
        FLAG_TLSv1_2,
    })
    @interface Flags {}

    /**
     * Represents that the app is using the default TLS protocols provided by android framework.
     */
    int FLAG_DEFAULT = 0;

    /**
     * Flag to force the app to use SSLv3 protocol.
     */
    int FLAG_SSLv3 = 0x1; // 1 << 0

    /**
     * Flag to force the app to use TLSv1 protocol.
     */
    int FLAG_TLSv1 = 0x2; // 1 << 1

    /**
     * Flag to force the app to use TLSv1.1 protocol.
     */
    int FLAG_TLSv1_1 = 0x4; // 1 << 2

    /**
     * Flag to force the app to use TLSv1.2 protocol.
     */
    int FLAG_TLSv1_2 = 0x8; // 1 << 3



    /**
     * The SSLv3 protocol name.
     */
    @NonNull String SSLv3 = "SSLv3";

    /**
     * The TLSv1 protocol name.
     */
    @NonNull String TLSv1 = "TLSv1";

    /**
     * The TLSv1.1 protocol name.
     */
    @NonNull String TLSv1_1 = "TLSv1.1";

    /**
     * The TLSv1.2 protocol name.
     */
    @NonNull String TLSv1_2 = "TLSv1.2";

}
