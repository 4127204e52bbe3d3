/*
 * Replaces the process's default uncaught-exception handler, keeping the previous one from init.
 * On a crash it stamps the throwable with the current time, saves it on a new thread through
 * KKUtil, sleeps three seconds so the save can finish, then kills the process.
 */
package rugby.flyer.cocole.utils.crash;

import android.app.Application;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import rugby.flyer.cocole.unity.Unity;
import rugby.flyer.cocole.utils.KKUtil;

/**
 * 捕获异常类
 */
public class KKCrashUtils implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler; //系统默认异常处理类
    /**
     * Holder class: the single instance is built when getInstance first loads this class.
     */
    private static class WuYiCrashHolder {
        private static final KKCrashUtils mHolder = new KKCrashUtils();
    }
    public static KKCrashUtils getInstance() {
        return WuYiCrashHolder.mHolder;
    }
    /**
     * 初始化
     */
    public void init(Context iContext) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 捕获到异常回调
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Only a null throwable makes handleException return false; then the previous handler
        // takes over if one exists, otherwise the process is killed here too.
        if (!handleException(throwable) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {// 等待异常信息保存后结束进程
            try {
                // Fixed wait for the save thread started in handleException, which is never
                // joined.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(2);
        }
    }

    /**
     * 自己处理
     */
    private boolean handleException(Throwable throwable) {
        if (throwable == null)
            return false;
        String time = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(new Date());
        KKCrashInfo info =  new KKCrashInfo(time, throwable);
        new Thread() {
            @Override
            public void run() {
                try {
                    onSave(Unity.getContext(), info.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }

    private void onSave(Application context, String iInfo) {
        KKUtil.saveCrash(iInfo);
    }

}
