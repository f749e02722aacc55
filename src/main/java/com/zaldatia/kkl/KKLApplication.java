/*
 * Starts the app: it registers the MiPush client only when running in the app's main process,
 * sends the push SDK's log output to logcat, and keeps process-wide statics. onCreate stores the
 * application context and creates one shared XiaomiPushHandler, which other code reaches through
 * getHandler and getContext. A message posted to that handler carries a String in obj, which is
 * shown as a long toast. setMainActivity stores an activity reference in a static field that the
 * handler reads.
 */
package com.zaldatia.kkl;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaldatia.kkl.ui.activity.MyMessageActivity;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class KKLApplication extends Application {

    /**
     * Tag used for every line the installed push logger writes to logcat.
     */
    public static final String TAG = "com.xiaomi.mipushdemo";
    private static Context context;

    // 小米
	private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private static XiaomiPushHandler sHandler = null;
    private static MyMessageActivity sMainActivity = null;


    /**
     * Static nested class, so it holds no implicit reference to the Application; it uses only the
     * context passed in, which onCreate supplies as the application context.
     */
    public static class XiaomiPushHandler extends Handler {

        private Context context;

        public XiaomiPushHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast requires every message posted here to carry a String or null in obj; any
            // other type throws ClassCastException.
            String s = (String) msg.obj;
            if (null != sMainActivity) {
            }
            // Null or empty text is skipped, so a message without text shows no toast.
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        }

    }

    private ActivityManager activityManager = null;

    @Override
    public void onCreate() {

        // Stored before anything else so that getContext returns a value to any code that onCreate
        // triggers.
        context = getApplicationContext();
        super.onCreate();

        // 只在主进程中注册push服务
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };

        // Installs the adapter above, so SDK output goes to Log.d under TAG with or without a
        // Throwable, and setTag calls are discarded.
        Logger.setLogger(this, newLogger);

        // Only the first onCreate in a process creates the handler; getHandler returns null until
        // this line has run.
        if (null == sHandler) {
            sHandler = new XiaomiPushHandler(getApplicationContext());
        }
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    /**
     * Returns true only when a running process entry has both this process's pid and a name equal
     * to the package name, which is the default main process name. A secondary process declared
     * with another name returns false, so push registration is skipped there.
     */
    private boolean shouldInit() {

    	ActivityManager am = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)); 
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Returns null if called before onCreate has stored the context.
	 */
	public static Context getContext() {
		return context;
	}

    public static XiaomiPushHandler getHandler() {
        return sHandler;
    }

    public static void setMainActivity(MyMessageActivity activity) {

        sMainActivity = activity;
    }

}
