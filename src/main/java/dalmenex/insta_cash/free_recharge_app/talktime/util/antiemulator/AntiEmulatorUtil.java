package dalmenex.insta_cash.free_recharge_app.talktime.util.antiemulator;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;

import java.io.File;

/**
 * Device checks reported with the SMS verification request. Each check notes what it found, and
 * getLogString returns those notes.
 */
public class AntiEmulatorUtil {
    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };
    private static final String[] TAINT_CLASSES = {"dalvik.system.Taint"};

    private static final StringBuilder log = new StringBuilder();

    private static void log(String line) {
        synchronized (log) {
            log.append(line).append('\n');
        }
    }

    public static boolean isQEmuEnvDetected() {
        boolean found = false;
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                log("QEMU file present: " + path);
                found = true;
            }
        }
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            log("Emulator hardware: " + Build.HARDWARE);
            found = true;
        }
        if (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic")) {
            log("Generic build fingerprint: " + Build.FINGERPRINT);
            found = true;
        }
        return found;
    }

    public static boolean isDebugged() {
        boolean debugged = Debug.isDebuggerConnected();
        if (debugged) log("Debugger connected");
        return debugged;
    }

    public static boolean isMonkeyDetected() {
        boolean monkey = ActivityManager.isUserAMonkey();
        if (monkey) log("User is a monkey");
        return monkey;
    }

    public static boolean isTaintTrackingDetected() {
        for (String name : TAINT_CLASSES) {
            try {
                Class.forName(name);
                log("Taint tracking class present: " + name);
                return true;
            } catch (ClassNotFoundException e) {
                // not present
            }
        }
        return false;
    }

    public static String getLogString() {
        synchronized (log) {
            return log.length() == 0 ? "No emulator signs found" : log.toString();
        }
    }
}
