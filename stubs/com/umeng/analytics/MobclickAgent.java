// Stand-in for Umeng's analytics SDK, which no served registry has: it records nothing and sends
// nothing, so the app's event calls run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
