// Stand-in for the AppsFlyer 4.x SDK's callback holder class (the SDK is not served): the
// attribution lookup's callback type only.
package com.appsflyer;

import java.util.Map;

public class s {

    public interface b {
        void ॱ(Map<String, String> map);

        void ॱ(String error);
    }
}
