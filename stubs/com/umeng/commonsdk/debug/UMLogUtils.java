// Stand-in for Umeng's debug log helper, which no served registry has: the message comes back
// unchanged.
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    public static String makeUrl(String msg) {
        return msg;
    }
}
