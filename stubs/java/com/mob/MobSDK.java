/* Stand-in for MobSDK, ShareSDK's base (no registry serves it): it records the user's privacy grant. */
package com.mob;

public class MobSDK {

    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }

}
