package rugby.flyer.cocole.utils.crash;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One crash as text: when it happened, the app and device it happened on, and the full stack
 * trace with its causes. toString() is what KKUtil.saveCrash keeps and /kkerrors later receives.
 */
public class KKCrashInfo {

    private final String mTime;
    private final Throwable mThrowable;

    public KKCrashInfo(String time, Throwable throwable) {
        mTime = time;
        mThrowable = throwable;
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    @Override
    public String toString() {
        String appVersion;
        try {
            appVersion = AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")";
        } catch (Exception e) {
            appVersion = "";
        }
        return "time=" + mTime + "\n"
                + "package=" + AppUtils.getAppPackageName() + "\n"
                + "appVersion=" + appVersion + "\n"
                + "brand=" + Build.BRAND + "\n"
                + "model=" + Build.MODEL + "\n"
                + "android=" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n"
                + stackTrace(mThrowable);
    }
}
