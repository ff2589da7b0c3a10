package it.lannorio;

import android.content.Context;

import unnamed.e60;
import unnamed.fk0;

public class ApiUtils {

    /**
     * Creates request body.
     *
     * @param jsonString String
     * @param contentType MediaType
     * @return RequestBody
     */
    public static fk0 RequestBodyCreate(String jsonString, e60 contentType) {
        return fk0.e(jsonString, contentType);
    }

    /**
     * Does nothing and ignores the context, so calling it at startup has no effect.
     */
    public static void multiDexInstall(Context bContext) {
    }

}
