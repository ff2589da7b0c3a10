package it.lannorio;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiUtils {

    /**
     * Creates request body.
     *
     * @param jsonString String
     * @param contentType MediaType
     * @return RequestBody
     */
    public static RequestBody RequestBodyCreate(String jsonString, MediaType contentType) {
        return RequestBody.create(jsonString, contentType);
    }

    /**
     * Does nothing and ignores the context, so calling it at startup has no effect.
     */
    public static void multiDexInstall(Context bContext) {
    }

}
