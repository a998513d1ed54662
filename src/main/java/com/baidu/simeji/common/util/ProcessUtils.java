/*
 * Finds the current process name by matching its pid against the running app processes and caches
 * it in a static field. The name is then tested against the package name or a package:suffix name.
 */
package com.baidu.simeji.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {
    private static String PROCESS_NAME;

    public static String getProcessName(Context context) {
        if(TextUtils.isEmpty(PROCESS_NAME)) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            // If no entry matches, the field stays empty and the lookup repeats on the next call.
            if (infos != null) {
                for(ActivityManager.RunningAppProcessInfo pi : infos) {
                    if(pi.pid == pid) {
                        PROCESS_NAME = pi.processName;
                        break;
                    }
                }
            }
        }
        return PROCESS_NAME;
    }

    public static boolean isProcess(Context context, String name) {
        String processName = getProcessName(context);
        String pn = context.getPackageName();
        // An unknown name, or one outside this package, counts as a match for any query.
        if(TextUtils.isEmpty(processName) || !processName.startsWith(pn)) {
            return true;
        }
        if(name == null) {
            return pn.equals(processName);
        }
        // For example, package com.example.app with name "push" matches only com.example.app:push.
        return (pn + ":" + name).equals(processName);
    }

}
