package com.dorteren.navi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.coc.CocManager;
import com.dorteren.coc.data.TermType;
import com.dorteren.coc.exception.UnsupportedDeviceException;
import com.dorteren.coc.utils.FileUtil;
import com.dorteren.navi.activity.MapView;
import com.dorteren.navi.activity.UserActivity;
import com.dorteren.navi.control.LocationHandler;
import com.dorteren.navi.control.PlayThread;
import com.dorteren.navi.control.SmsHandler;
import com.dorteren.navi.control.VolumeContrl;
import com.dorteren.navi.data.District;
import com.dorteren.navi.jni.Jni_Cross;
import com.dorteren.navi.utils.UIUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * Process-wide static state for navigation. Most fields stay null until init has completed, and
 * initilized marks that point.
 */
public class CjtFactory {
    public static final int TIME_READ_SMS = 3000;
    public static boolean[] saveCocs;
    
    public static LocationHandler loc;//定位类
    
    public static SmsHandler sms;
    public static VolumeContrl vc;
    public static boolean loadSms;
    public static boolean initilized;
    public static PlayThread player; //播放引导内容线程
    public static File lock;
    public static boolean LOGV;
    public static Drawable iconView;
    public static Queue<String> cocQueue;
    public static boolean isAlive;
    public static boolean isAlive2;
    public static boolean gpsFirstCheck;
    public static int sdk;
    public static double latitude;//纬度
    public static double longitude;//经度
    public static double speed;//保存当前车速
    public static Object engineLock;
    private static Context ctxCur;
    public static File fileTip;
    public static File fileDistrict;
    public static int curDist;
    public static CocManager mgrCoc;
    public static UserActivity.UserThread ut;
    public static Handler handler;
    public static Random randomSeed;
    public static Handler userHandler;
    public static Timer timer;
    public static District district;
    public static MapView mapView;//地图view
    public static boolean locationInitFlag;
    public static String gpsState;
    public static String gpsKMLTime;
    public static Jni_Cross jni;//功能核心
    
    private static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
    };
    
    /**
     * Synchronized so two activities cannot run setup at once. If the device type is rejected, the
     * exception leaves every later field unset and initilized false, so the next init call starts
     * over.
     */
    public synchronized static void init(Context ctx) throws UnsupportedDeviceException {
        gpsFirstCheck = true;
        speed = 0.0;
        LOGV = true;
        // Build.VERSION.SDK is a string, so a non-numeric value throws NumberFormatException here.
        sdk = new Integer(Build.VERSION.SDK);
        
        mgrCoc = CocManager.getInstance(CocFactory.version);
        //创建cocManager对象
        if (!mgrCoc.isSupportDevice(TermType.valueOf(ctx.getString(R.string.devType)))) {   
        	//判断cocManager管理的设备类型是否与系统定义的设备类型一致
            throw new UnsupportedDeviceException(ctx.getString(R.string.errorCode17));
        }
        vc = new VolumeContrl(ctx);
        sms = new SmsHandler(ctx);
        loc = new LocationHandler(ctx);
        lock = new File(ctx.getString(R.string.lockFile));
        fileTip = new File(ctx.getString(R.string.smsTipFile));
        fileDistrict = new File(ctx.getString(R.string.districtFile));
        saveCocs = new boolean[CocFactory.cocMaxNo];
        jni = new Jni_Cross();
        player = new PlayThread(jni); //播放引导内容线程
        timer = new Timer();//计时器
        randomSeed = new Random();
        engineLock = new Object();
        cocQueue = new LinkedList<String>();
        iconView = ctx.getApplicationContext().getResources().getDrawable(R.drawable.icon);
        isAlive = false;
        isAlive2 = false;
        locationInitFlag = false;
        // saveCocType is a comma-separated list of booleans, one per saveCocs slot; "true,false"
        // sets slot 0 true and slot 1 false. Any token other than true, in any letter case, reads
        // as false. More tokens than CocFactory.cocMaxNo throw ArrayIndexOutOfBoundsException.
        String[] asSaveType = ctx.getString(R.string.saveCocType).split(",");
        int len = asSaveType.length;
        if (len>0) {
            for (int i=0; i<len; i++) {
                saveCocs[i] = Boolean.parseBoolean(asSaveType[i]);
            }

        }

        // loadSms is only ever set to true here; init never clears it.
        if (mgrCoc.isServiceEnabled()) {
        	CjtFactory.loadSms = true;
        }
        startService(ctx);
        loadDistrict(ctx);                              //从文件读取区域
        // Falls back to a new District when the file is absent or loads as null, so curDist below
        // never reads a null district.
        if (district==null) {
        	CjtFactory.district = new District();
        }
        CjtFactory.curDist = CjtFactory.district.getDistrict();
        // The lock file is created just before initilized is set, after all other state exists.
        CjtFactory.lockApp(ctx);
        
        initilized = true;
    }
    
    /**
     * Creates the lock file and its parent folders only when the file does not exist yet. The exit
     * button of the error dialog casts ctx to Activity, so callers on this path must pass an
     * Activity.
     */
    public static void lockApp(final Context ctx) {
        if (!lock.exists()) {
            lock.getParentFile().mkdirs();              //mkdirs() 方法的作用是创建当前对象表示的目录的所有父目录。
            try {

            	//下面的lock.createNewFile()就是给当前对象表示的文件创建一个空文件
            	//成功： 返回true，失败： 返回false
            	//如果已存在，则不会创建，直接返回false
                lock.createNewFile();
            } catch (IOException ioex) {
                final Resources res = ctx.getResources();
                UIUtil.showDialog(
                    ctx,
                    res.getString(R.string.dialogTitle),
                    res.getString(R.string.errorCode3)+"\n原因："+ioex.getMessage(),
                    R.drawable.icon,
                    true, true, false,
                    R.string.dialogCfmBtn,
                    R.string.dialogExitBtn,
                    0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {} //不做任何事
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((Activity)ctx).finish();
                        }
                    },
                    null
                );
            }
        }
    }
 
    /**
     * A failed delete only shows a dialog; the lock file stays and nothing retries.
     */
    public static void unlockApp(Context ctx) {
        if (lock.exists()) {
            if (!lock.delete()) {
                final Resources res = ctx.getResources();
                UIUtil.showDialog(
                    ctx,
                    res.getString(R.string.dialogTitle),
                    res.getString(R.string.errorCode14),
                    R.drawable.icon,
                    true, false, false,
                    R.string.dialogCfmBtn,
                    0,
                    0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {}
                    },
                    null,
                    null
                );
            }
        }
    }

    /**
     * ctxCur is the activity that last called this. showDialog and release read it, so it must be
     * set before either runs.
     */
    public synchronized static void setCurContext(Context ctx) {
        ctxCur = ctx;
    }
    
    public synchronized static Context getCurContext() {
        return ctxCur;
    }

    /**
     * Keeps the previous district when the file is missing or loads as null. The cast throws
     * ClassCastException if the file holds another type.
     */
    public static void loadDistrict(Context ctx) {
        if (fileDistrict.exists()) {
            Object obj = FileUtil.loadObject(fileDistrict);
            if (obj != null) {
                CjtFactory.district = (District) obj;
                CjtFactory.district.getDistrict();
            }
        }
    }

    /**
     * Needs a non-null district, which init guarantees.
     */
    public static void reloadCurDistrict() {
    	CjtFactory.curDist = CjtFactory.district.getDistrict();
    }

    /**
     * Throws NullPointerException if no activity has called setCurContext yet.
     */
    public static void showDialog(String msg) {
        Resources res = ctxCur.getResources();
        UIUtil.showDialog(
            ctxCur,
            res.getString(R.string.dialogTitle),
            msg,
            R.drawable.icon,
            true, false, false,
            R.string.dialogCfmBtn,
            0,
            0,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {}
            },
            null,
            null
        );
    }
    
    public static void showDialog(int msgId) {
        Resources res = ctxCur.getResources();
    	CjtFactory.showDialog(res.getString(msgId));
    }
    
    //释放导航核心并结束当前进程
    public static void release(Context c) {
    	// The native core is freed first because killProcess ends this process and nothing after
    	// it runs.
    	CjtFactory.jni.freeNaviCore();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Sends signal 15 to a process found in the ps listing. It takes the first output line that
     * contains the package name and uses that line's second whitespace-separated token as the pid.
     * For example, a line "u0_a5 1234 ..." gives 1234.
     */
    private static void killProcess(Context mAct) {
        Log.i("========","killProcess");
        String packageName = mAct.getPackageName(); 
        try {
             String processId = "";   
             Runtime r = Runtime.getRuntime();
             Process p = r.exec("ps");   
             BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
             String inline = "";
             while ((inline = br.readLine()) != null) {
                 if (inline.contains(packageName)) {
                         Log.i("=========", "" + inline);
                     break;
                 }
             }
             br.close();
             StringTokenizer processInfoTokenizer = new StringTokenizer(inline); 
             int count = 0;
             while (processInfoTokenizer.hasMoreTokens()) {
                 count++;
                 processId = processInfoTokenizer.nextToken(); 
                 if (count == 2) {
                     break;
                 }
             }         	
             r.exec("kill -15 " + processId);   
        } catch (IOException ex) {
            Log.e("=========","" + ex.getStackTrace());
        }
    }

    public static void startService(Context con) {
        if (loadSms) {
            timer.schedule(new java.util.TimerTask() {
                public void run() {
                    sms.filterCocSms();
                }
            }, TIME_READ_SMS, TIME_READ_SMS);
        }
	}
    
    /**
     * The bitmap cannot be drawn after recycle. System.gc is only a request to the collector.
     */
    public static void clearBitmap(Bitmap bm) {
	    bm.recycle();
	    System.gc();
    }
}
