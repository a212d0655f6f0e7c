package com.caldaza.model;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * A game-server answer whose "data" field is Base64 of a JSON text.
 */
public class EncodedResponse {
    private String data;

    public String getDecodedData() {
        // Data that is not valid Base64 throws IllegalArgumentException. The decoded bytes are
        // read as UTF-8.
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
