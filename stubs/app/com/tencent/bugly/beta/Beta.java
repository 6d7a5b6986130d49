// Stand-in for Bugly's hot-fix service com.tencent.bugly.beta.Beta (its tinker dependency is not served):
// no patches are installed or downloaded.
package com.tencent.bugly.beta;

public class Beta {
    /**
     * Setting these flags has no effect here.
     */
    public static boolean enableHotfix;
    public static boolean canAutoDownloadPatch;

    public static void installTinker() {
    }
}
