package com.caldaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of check_force_logout: whether the session is still authorised.
 */
public class ForceLogoutResponse {
    /**
     * Null when the answer has no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A missing is_auth leaves false, so the session counts as not authorised.
         */
        @SerializedName("is_auth")
        private boolean isAuth;

        public boolean isIsAuth() {
            return isAuth;
        }
    }
}
