/*
 * Hosts the game's Unity player as an activity and exposes static entry points that the game's
 * script layer calls into. Native libraries are loaded once at class load. onCreate fills the
 * static mActivity, mContext, ModelInst, packageManager, assetManager and the icon component map
 * that many static helpers depend on, so those helpers only work after the first onCreate.
 * Lifecycle, result and permission callbacks are forwarded to GCloudAppLifecycle, WxGameLifeCycle
 * and other helpers. New launch intents and screen metric changes are pushed back to Unity through
 * UnitySendMessage on the "__Global" object. The other helpers cover launcher icon switching,
 * start parameters, device, network, storage, memory and CPU queries, asset reading, permissions,
 * clipboard, restart, exit and shell commands.
 */
package com.tencent.KiHan;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.github.sisong.HPatch;
import com.tencent.KiHan.Perm.PermissionListener;
import com.tencent.KiHan.Perm.PermissionSettingPage;
import com.tencent.KiHan.Perm.PermissionsUtil;
import com.tencent.KiHan.live.KiHanLiveActivity;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.gcloud.dolphin.CuIIPSMobile;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.wx.gamelive.WxGameLifeCycle;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {

    public static final String TAG       =   "KiHanBase";


    /**
     * Request code that GCloudSDKRequestDynamicPermissions passes to RequestPermission; the
     * matching result arrives in onRequestPermissionsResult.
     */
    private final int PermissionRequestCode = 100;


    /**
     * Set in onCreate and read by the static helpers. Helpers that dereference these without a
     * check, such as GetMemory, ToastMsg or is4G, throw if they are called before the first
     * onCreate.
     */
    private static Activity	mActivity;
    private static Context  mContext;


    /**
     * Created and registered only when ModelAdaptation.ScreenShotSwitch is on; onDestroy
     * unregisters it under the same switch.
     */
    private ScreenshotOperation ScreenshotInst = null;

    /**
     * Application package manager, cached in onCreate for the static icon helpers, which therefore
     * need onCreate to have run first.
     */
    private static PackageManager packageManager;
    public static final String DEFAULT_APP_ICON = "icon_default";
    /**
     * Each substitute component names a class in this app's package. onCreate builds them and
     * files them in components under their icon key, and AlternateAppIcon toggles their enabled
     * state to change the launcher entry.
     */
    private static ComponentName substituteComponent0;
    public static final String SUBSTITUTE_PACKAGE_NAME_0 = "com.itop.gcloud.msdk.core.policy.MSDKPolicyActivity.Substitute0";
    public static final String SUBSTITUTE_APP_ICON_1  = "icon_shizhounianmingren";
    private static ComponentName substituteComponent1;
    public static final String SUBSTITUTE_PACKAGE_NAME_1 = "com.itop.gcloud.msdk.core.policy.MSDKPolicyActivity.Substitute1";
    public static final String SUBSTITUTE_APP_ICON_2  = "icon_shizhounianzuozhu";
    private static ComponentName substituteComponent2;
    public static final String SUBSTITUTE_PACKAGE_NAME_2 = "com.itop.gcloud.msdk.core.policy.MSDKPolicyActivity.Substitute2";
    /**
     * Both flags are reset to 0 on every onCreate. When quit_game_after_alternate_app_icon is 1,
     * AlternateAppIcon ends the process after switching; need_alternate_app_icon_to_default is
     * only stored and read back through its setter and getter here.
     */
    public static int need_alternate_app_icon_to_default = 0;
    public static int quit_game_after_alternate_app_icon = 0;
    /**
     * Maps each icon key to its launcher component and is filled in onCreate. HashMap iteration
     * order is unspecified, which decides QueryCurAppIconName's answer when more than one
     * component is enabled.
     */
    public static Map<String, ComponentName> components = new HashMap<String, ComponentName>();

    /**
     * Launch extras copied by InitStartParameters and returned by GetStartParameter. They persist
     * across intents, so an extra missing from a later intent leaves the previous value in place,
     * and taskIdValue keeps its initial text until some intent supplies taskId.
     */
    public static String actionValue = "";
    public static String scriptUrlValue = "";
    public static String vkeyRecordValue = "";
    public static String taskIdValue = "123456789";

    /**
     * Last seen screen metrics, first taken in onCreate; onConfigurationChanged compares against
     * them so that Unity only hears about real changes.
     */
    private int screenWidthDp    =  0;
    private int screenHeightDp   =  0;
    private int densityDpi        =  0;

    static {
        //加载魔声引擎
        System.loadLibrary("fmod");
        System.loadLibrary("fmodstudio");

        //加载其他
        loadPluginByReflection("PluginCrosCurl");
        // Each plugin goes through loadPluginByReflection, and all of this runs once, at class
        // load, before any activity instance exists.
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPelroNix");
        loadPluginByReflection("CrashSightPlugin");
        loadPluginByReflection("GPM");
        loadPluginByReflection("GCloudVoice");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("grobot");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("tgpa");
    }

    /**
     * Static so that the static display queries can reach it. It is set in onCreate, and those
     * queries return 0 or an empty string while it is still null.
     */
    private static ModelAdaptation ModelInst                    = null;
    /**
     * Read buffer size for readAllBytes. It starts at 4096, and InitReadBuffer replaces it with
     * the external storage block size when that value fits in an int.
     */
    private static int block_size                               = 4096;
    /**
     * Loads a native library through PluginUtils.loadLibrary, looked up by reflection. Any
     * Exception falls back to System.loadLibrary with the same name, including
     * ClassNotFoundException, NoSuchMethodException, or an InvocationTargetException wrapping a
     * failure inside loadLibrary. Only Exception subclasses are caught, so an Error such as
     * UnsatisfiedLinkError from the fallback propagates to the caller, here the static
     * initializer.
     */
    public static void loadPluginByReflection(String soPath)
    {
        try
        {
            Class<?> cls = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = cls.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(cls,soPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            try
            {
                System.loadLibrary(soPath);
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the shared read buffer size on every construction, which happens before onCreate.
     */
    public MainActivity() {
        super();
        InitReadBuffer();
    }

    /**
     * Locks on the class because block_size is shared static state. The cast round trip detects
     * overflow: a block size of 4096 survives the cast unchanged and is stored, while a value
     * above Integer.MAX_VALUE changes when cast and is ignored. Any failure, for example
     * unreadable external storage, is logged and the previous size is kept.
     */
    private static void InitReadBuffer() {

        synchronized (MainActivity.class) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());

                long blockSizeLong = stat.getBlockSizeLong();
                int blockSizeInt = (int)blockSizeLong;

                if (blockSizeLong == blockSizeInt) {
                    block_size = blockSizeInt;
                }
            } catch (Exception e) {
                Log.i(TAG, "Unity", e);
            }

        }
    }

    /**
     * 动态权限申请新方法
     */

    private void RequestPermission(Activity activity,List<String> perArray, int requestCode) {
        // A null activity or list means nothing is requested at all.
        if (activity == null || perArray == null) {
            return;
        }

        // Null entries and permissions already granted are dropped, so the system dialog only
        // lists what is still missing.
        List<String> needPermissions = new ArrayList<>();
        for(int i = 0; i < perArray.size(); i++)
        {
            String permission = perArray.get(i);
            if (permission != null) {
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(permission);
                }
            }
        }
        // requestPermissions is only called when at least one permission remains; the answer comes
        // back through onRequestPermissionsResult with requestCode.
        if (needPermissions.size() > 0) {
            String[] permissionss = new String[needPermissions.size()];
            needPermissions.toArray(permissionss);
            ActivityCompat.requestPermissions(activity, permissionss, requestCode);
        }
    }

    private void GCloudSDKRequestDynamicPermissions() {
        List<String> perArray = new ArrayList<>();
        RequestPermission(MainActivity.this,perArray, PermissionRequestCode);
    }

    /**
     * Copies the four string extras into the static fields read by GetStartParameter. Only extras
     * that are present overwrite a field. The local copies start empty so the log line shows what
     * this intent carried. A null intent changes nothing.
     */
    private void InitStartParameters(Intent intent)
    {
        Log.i(TAG, "InitStartParameters");
        if (intent != null)
        {


            String actionStr = "";
            String scriptUrlStr = "";
            String vkeyRecordStr = "";
            String taskIdStr = "";

            if (intent.hasExtra("action"))
            {
                actionStr = intent.getStringExtra("action");
                actionValue = actionStr;
            }

            if (intent.hasExtra("scriptUrl"))
            {
                scriptUrlStr = intent.getStringExtra("scriptUrl");
                scriptUrlValue = scriptUrlStr;

            }

            if (intent.hasExtra("vkeyRecord"))
            {
                vkeyRecordStr = intent.getStringExtra("vkeyRecord");
                vkeyRecordValue = vkeyRecordStr;
            }
            if (intent.hasExtra("taskId"))
            {
                taskIdStr = intent.getStringExtra("taskId");
                taskIdValue = taskIdStr;
            }
            Log.i(TAG, "action: " + actionStr + ", scriptUrl: " + scriptUrlStr + ", vkeyRecord: " + vkeyRecordStr + ", taskId: " + taskIdStr);
        }
        else
        {
            Log.i(TAG, "intent is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "MainActivity onCreate");

        // The no-title feature has to be requested before window content is created, so it comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        super.onCreate(savedInstanceState);

        // Observers are registered by class name before GCloudAppLifecycle.onCreate, so they
        // receive this creation call and every callback forwarded after it.
        GCloudAppLifecycle.Instance.addObserverByName("com.itop.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.grobot.gcloud.GRobotLifecycleListener");
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        // From here on, the static helpers that need an activity or context can run.
        mActivity                               =   this;
        mContext								=	getApplicationContext();

        // Runs after super.onCreate so that the base activity's mUnityPlayer can be handed over.
        ModelInst = ModelAdaptation.GetInstance(this, mUnityPlayer);

        if(ModelAdaptation.ScreenShotSwitch)
        {
            ScreenshotInst                      =   ScreenshotOperation.GetInstance(getContentResolver());
            ScreenshotInst.RegisterObserver();
        }

        // SensorMgrImpl gets this activity during creation.
        SensorMgrImpl.Init(this);

        // Cached statically for Shake and StopShake, which skip the call while it is still null.
        mVibrator                               =   (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // Static asset manager used by readTxtFile.
        MainActivity.assetManager = getAssets();

        // Baseline for the comparison in onConfigurationChanged.
        Configuration configuration = this.getResources().getConfiguration();
        screenWidthDp   = configuration.screenWidthDp;
        screenHeightDp  = configuration.screenHeightDp;
        densityDpi       = configuration.densityDpi;
        // Start parameters come from the launching intent here; later intents arrive through
        // onNewIntent.
        InitStartParameters(getIntent());

        String packageName = this.getComponentName().getPackageName();
        String className = this.getComponentName().getClassName();
        Log.e(TAG, "Current Activity Package Name:" + packageName);
        Log.e(TAG, "Current Activity Class Name:" + className);

        // Rebuilt on each onCreate; the put calls replace the previous entries under the same
        // three keys, so the map never grows beyond three.
        substituteComponent0 = new ComponentName(getBaseContext(), SUBSTITUTE_PACKAGE_NAME_0);
        components.put(DEFAULT_APP_ICON, substituteComponent0);
        substituteComponent1 = new ComponentName(getBaseContext(), SUBSTITUTE_PACKAGE_NAME_1);
        components.put(SUBSTITUTE_APP_ICON_1, substituteComponent1);
        substituteComponent2 = new ComponentName(getBaseContext(), SUBSTITUTE_PACKAGE_NAME_2);
        components.put(SUBSTITUTE_APP_ICON_2, substituteComponent2);

        // Must be set before any icon helper runs.
        packageManager = getApplicationContext().getPackageManager();

        need_alternate_app_icon_to_default = 0;
        quit_game_after_alternate_app_icon = 0;

    }

    /**
     * Index 0 returns action, 1 scriptUrl, 2 vkeyRecord and 3 taskId. Any other value, for example
     * 7 or -1, returns an empty string. Before an intent supplies taskId, index 3 returns the
     * initial taskIdValue.
     */
    public static String GetStartParameter(int paramType)
    {
        Log.i(TAG, "GetStartParameter");
        switch (paramType)
        {
            case 0:
                return actionValue;
            case 1:
                return scriptUrlValue;
            case 2:
                return vkeyRecordValue;
            case 3:
                return taskIdValue;
        }
        return "";
    }

    //此处实现更改App图标的功能
    public static void AlternateAppIcon(String iconName) {
        // Walks every registered component, enabling the one keyed by iconName and disabling the
        // others, so at most one of them stays enabled. A null or unknown iconName matches no key
        // and disables all three.
        Log.e(TAG, "AlternateAppIcon Start, iconName = " + iconName);

        for (Map.Entry<String, ComponentName> entry : components.entrySet()) {
            String myIconName = entry.getKey();
            // 判断当前key是否为目标key，如果是，设置该key对应的value可用，否则，设置该key对应的value不可用
            if(myIconName.equals(iconName)) {
                Log.e(TAG, "AlternateAppIcon IconName:" + myIconName + ", Component = " + entry.getValue().getClassName());
                enableComponent(entry.getValue());
            }
            else {
                disableComponent(entry.getValue());
            }
        }
        // When the flag is 1, the process ends right after the switch through exitGame; any other
        // value keeps the game running.
        if (1 == quit_game_after_alternate_app_icon){
            exitGame();
        }
    }

    /**
     * Returns the key of the first component the package manager reports as explicitly enabled, in
     * HashMap order. getComponentEnabledSetting reports COMPONENT_ENABLED_STATE_DEFAULT for a
     * component never changed at runtime, so a component enabled only by its manifest default is
     * not matched. When nothing matches, icon_default is returned.
     */
    public static String QueryCurAppIconName() {
        Log.e(TAG, "QueryCurAppIconName Start");

        for (Map.Entry<String, ComponentName> entry : components.entrySet()) {
            String iconName = entry.getKey();
            if(PackageManager.COMPONENT_ENABLED_STATE_ENABLED == packageManager.getComponentEnabledSetting(entry.getValue())){
                Log.e(TAG, "QueryCurAppIconName return:" + iconName);
                return iconName;
            }
        }
        Log.e(TAG, "QueryCurAppIconName return default:icon_default");
        return DEFAULT_APP_ICON;
    }

    public static void SetNeedAlternateAppIconToDefault(int param){
        MainActivity.need_alternate_app_icon_to_default = param;
        Log.e(TAG, "SetNeedAlternateAppIconToDefault need_alternate_app_icon_to_default:" + MainActivity.need_alternate_app_icon_to_default);
    }

    public static int GetNeedAlternateAppIconToDefault() {
        Log.e(TAG, "GetNeedAlternateAppIconToDefault need_alternate_app_icon_to_default:" + MainActivity.need_alternate_app_icon_to_default);
        return MainActivity.need_alternate_app_icon_to_default;
    }

    public static void SetQuitGameAfterAlternateAppIcon(int param){
        MainActivity.quit_game_after_alternate_app_icon = param;
        Log.e(TAG, "SetQuitGameAfterAlternateAppIcon quit_game_after_alternate_app_icon:" + MainActivity.quit_game_after_alternate_app_icon);
    }

    public static int GetQuitGameAfterAlternateAppIcon() {
        Log.e(TAG, "GetQuitGameAfterAlternateAppIcon quit_game_after_alternate_app_icon:" + MainActivity.quit_game_after_alternate_app_icon);
        return MainActivity.quit_game_after_alternate_app_icon;
    }

    /**
     * Reads the current state first and returns early when it is already enabled, so no redundant
     * write is made. DONT_KILL_APP keeps the running process alive across the change.
     */
    private static void enableComponent(ComponentName componentName) {
        Log.e(TAG, "enableComponent componentName:" + componentName.getClassName());
        //如果当前状态已经是启用状态,则不重复设置
        if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == packageManager.getComponentEnabledSetting(componentName)) {
            return;
        }
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Same pattern as enableComponent. A component still in its default state is not
     * COMPONENT_ENABLED_STATE_DISABLED, so it gets an explicit write.
     */
    private static void disableComponent(ComponentName componentName) {
        Log.e(TAG, "disableComponent componentName:" + componentName.getClassName());

        //如果当前状态已经是禁用状态,则不重复设置
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == packageManager.getComponentEnabledSetting(componentName)) {
            return;
        }
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
        WxGameLifeCycle.onResume();
        Log.v(TAG, "MainActivity onResume");
        // Marks that the next focus gain follows a resume; onWindowFocusChanged handles that case
        // apart from ordinary focus returns.
        isJustResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
        WxGameLifeCycle.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GCloudAppLifecycle.Instance.onDestroy();
        WxGameLifeCycle.onDestroy();

        // Mirrors the registration condition in onCreate.
        if(ModelAdaptation.ScreenShotSwitch) {
            ScreenshotInst.unRegisterObserver();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
        WxGameLifeCycle.onNewIntent(intent);

        // Parameters are refreshed before the message is sent, so Unity receives this intent's
        // taskId, or the previous one if this intent carries none.
        InitStartParameters(intent);
        UnityPlayer.UnitySendMessage("__Global", "onNewIntent", taskIdValue);

        Log.i(TAG, "MainActivity onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        WxGameLifeCycle.onActivityResult(requestCode, resultCode, data);

        // Every activity result also goes to OpenMedia together with the content resolver.
        OpenMedia.GetInstance(getContentResolver()).onActivityResult(requestCode,resultCode,data);

        Log.i(TAG, Integer.toString(resultCode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        GCloudAppLifecycle.Instance.
                onRequestPermissionsResult(requestCode,permissions,grantResults);
        WxGameLifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionsUtil sees the result last, with the application context, after the SDK
        // listeners.
        PermissionsUtil.onRequestPermissionsResult(mContext,requestCode, permissions, grantResults);
    }

    public UnityPlayer GetUnityPlayer()
    {
        return mUnityPlayer;
    }

    //震动
    public static void Shake(int Ms)
    {
        // Vibrates for Ms milliseconds; before onCreate the null check turns this into a no-op.
        if(null != mVibrator) {
            mVibrator.vibrate(Ms);
        }
    }

    //关闭震动
    public static void StopShake()
    {
        if(null != mVibrator) {
            mVibrator.cancel();
        }
    }


    private static void XGLog(String str)
    {
        Log.i(mxTag,str);
    }


    private static String            mxTag                   =   "XGTag";
    static private Vibrator mVibrator;

    /**
     * Set in onResume and cleared by the first focus gain that follows it.
     */
    private boolean isJustResumed = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.v(TAG, "MainActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        //横竖屏切换
        if(screenWidthDp != newConfig.screenWidthDp || screenHeightDp != newConfig.screenHeightDp
                || densityDpi != newConfig.densityDpi) {
            // A change in width, height or density all count. For example, rotating from 360x800
            // dp to 800x360 dp at 440 dpi sends "800#360#440" to OnScreenDpChanged. A
            // configuration change that keeps all three values, such as a locale change, sends
            // nothing.
            screenWidthDp = newConfig.screenWidthDp;
            screenHeightDp = newConfig.screenHeightDp;
            densityDpi = newConfig.densityDpi;
            UnityPlayer.UnitySendMessage("__Global", "OnScreenDpChanged", screenWidthDp + "#" + screenHeightDp + "#" + densityDpi);
        }
    }


    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        Log.v(TAG, "MainActivity onWindowFocusChanged hasFocus: " + hasFocus + " isJustResumed: " + isJustResumed);
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus)
        {
            // The first focus gain after onResume runs DoWindowFocused and clears the flag; later
            // focus gains only hide the navigation bar again. A focus loss does neither but is
            // still forwarded below.
            if(isJustResumed)
            {
                isJustResumed = false;
                ModelInst.DoWindowFocused();
            }
            else
                ModelInst.HideNavigationBarFullScreen();
        }
        WxGameLifeCycle.onWindowFocusChanged(hasFocus);
    }

	public static void NotifyBSEvent(int eventid)
    {
        BlackShark.NotifyBSEvent(eventid);
    }

    public static void NotifyBSScene(int sceneid)
    {
        BlackShark.NotifyBSScene(sceneid);
    }

    public static String getSystemModel() {

        return ModelAdaptation.getSystemModel();
    }

    public static String getFullModelName() {
        return ModelAdaptation.getFullModelName();
    }

    /**
     * Does nothing until mActivity is set.
     */
    public static void readSettingFile() {
        if(mActivity != null)
            ModelAdaptation.readSettingFile(mActivity, "/SettingFile.json");
    }

    /**
     * These notch helpers return false or 0 until onCreate has stored the context.
     */
    public static boolean IsNotch() {
        if(mContext != null)
            return ModelAdaptation.IsNotch(mContext);
        return false;
    }

    public static int GetNotchHeight() {
        if(mContext != null)
            return ModelAdaptation.GetNotchHeight(mContext);
        return 0;
    }

    /**
     * Builds "left#top#right#bottom" for each rect, joined by "|". For example, rects (0,0,100,50)
     * and (0,1030,100,1080) give "0#0#100#50|0#1030#100#1080". If ModelInst or mActivity is still
     * null, the empty list yields an empty string.
     */
    public static String GetUnSafeRects() {
        String strRet = "";

        List<Rect> rects = new LinkedList<Rect>();
        if(ModelInst != null && mActivity != null)
            rects = ModelInst.GetUnSafeRects(mActivity);
        for(int i = 0; i < rects.size(); ++i)
        {
            if(i != 0)
                strRet+="|";
            strRet += String.format("%s#%s#%s#%s",rects.get(i).left, rects.get(i).top, rects.get(i).right, rects.get(i).bottom);
        }
        return strRet;
    }

    /**
     * Returns 0 before onCreate; otherwise returns the x of the point that ModelInst reports.
     */
    public static int GetCurWidth(){
        if (ModelInst==null)
            return 0;
        return ModelInst.GetPoint().x;
    }

    public static int GetCurHeight(){
        if (ModelInst==null)
            return 0;
        return ModelInst.GetPoint().y;
    }


    // 全局输入控制的逻辑
    private static volatile boolean bEnableTouch = true;
    /**
     * Sets the shared volatile flag read by the six input overrides below. Being volatile, a write
     * made on another thread, such as the game thread, is seen by the UI thread handling events.
     */
    public static void enableGlobalInput() {
        bEnableTouch = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // While input is disabled, each override returns true, which tells the framework the event
        // was consumed, so the base activity and the Unity player never get it.
        if(!bEnableTouch)
            return true;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(!bEnableTouch)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(!bEnableTouch)
            return true;

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent (MotionEvent event) {
        if(!bEnableTouch)
            return true;

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Blocking at dispatch stops events before they reach any view; the onKey and onTouch
        // overrides cover events delivered to the activity itself.
        if (!bEnableTouch)
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!bEnableTouch)
            return true;
        return super.dispatchTouchEvent(ev);
    }



    public static int GetDimWidth(){
        if (ModelInst==null)
            return 0;
        return ModelInst.GetDimWidth();
    }

    public static int GetDimHeight(){
        if (ModelInst==null)
            return 0;
        return ModelInst.GetDimHeight();
    }

    public static int GetRealWidth(){
        if (ModelInst==null)
            return 0;
        return ModelInst.GetRealWidth();
    }
    public static int GetRealHeight(){
        if (ModelInst==null)
            return 0;
        return ModelInst.GetRealHeight();
    }

    /**
     * Codes returned by getMobileNetworkState: -1 none, 4 for 2G, 3 for 3G, 2 for 4G and 5 for 5G.
     */
    static int NetType_None = -1;
    static int NetType_2G = 4;
    static int NetType_3G = 3;
    static int NetType_4G = 2;
    static int NetType_5G = 5;


    /**
     * The permission test comes first and short-circuits, so getNetworkType is only queried when
     * READ_PHONE_STATE is granted; without the permission the answer is false. mContext is
     * dereferenced, so this throws before onCreate.
     */
    public static boolean is4G() {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && TelephonyManager.NETWORK_TYPE_LTE == mTelephonyManager.getNetworkType();
    }

    /**
     * Same as is4G, but matches NETWORK_TYPE_NR.
     */
    public static boolean is5G() {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && TelephonyManager.NETWORK_TYPE_NR == mTelephonyManager.getNetworkType();
    }

    /**
     * Returns NetType_None before onCreate, on non-mobile connections such as Wi-Fi, and whenever
     * anything throws. getActiveNetworkInfo returns null when no network is active; the resulting
     * NullPointerException lands in the empty catch and also gives -1.
     */
    public static int getMobileNetworkState() {
        int netType = NetType_None;

        if(mContext == null) return netType;
        try {
            ConnectivityManager manager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                int nType = info.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    int nSubtype = info.getSubtype();
                    // Listed subtypes map to the 2G, 3G, 4G or 5G codes. Any subtype not listed
                    // falls to the default and is reported as 4G, code 2.
                    switch (nSubtype) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            netType = NetType_None;
                            break;

                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            netType = NetType_2G;
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            netType = NetType_3G;
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case 19:
                            netType = NetType_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netType = NetType_5G;
                            break;
                        default:
                            netType = NetType_4G;
                            break;

                    }
                }
            }
        } catch (Exception e) {

        }
        return netType;
    }
    //取得网络类型
    public static int getNetworkType() {

        // Uses a different scale from getMobileNetworkState. Codes 2, 3 and 4 mean 4G, 3G and 2G
        // as they do there, but 5 means unknown here, and NR is not listed, so it also yields 5.
        // IWLAN counts as 3G here. Without READ_PHONE_STATE the answer stays 5.
        TelephonyManager TelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int state = 5;//2=4G, 3=3G, 4=2G, 5=未知

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            int networkType=TelephonyMgr.getNetworkType();

            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    state=2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    state=3;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    state=4;
                    break;
                default:
                    state=5;
                    break;
            }
        }
        return  state;
    }

    public static void restartGame() {
        //获取MainActivity启动时的Intent
        Intent intent = new Intent(mContext, MainActivity.class);
        //"通往APP门票"的设置，确保获得重启Activity的启动权限
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        //通过 AlarmManager 定时启动 APP
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires one second after now on the wall clock. It is scheduled before the
        // process is killed below, because afterwards nothing in this process remains to launch
        // the activity. FLAG_ONE_SHOT lets the pending intent be used once.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        //杀掉旧的进程
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 通过启动Intent重新启动应用
     * 结束当前Activity
     * 杀掉旧的进程
     */
    public static void restart() {
        // Unlike restartGame, no alarm is used: the package's launch intent is started directly
        // with CLEAR_TOP and NEW_TASK. It has to be issued before killProcess, since nothing runs
        // after that.
        UnityPlayer.currentActivity.finish();
        //获取启动Intent，重新启动
        Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());//杀掉旧的进程
        System.exit(0);
    }

    /**
     * 获取 AndroidID
     */
    static String androidIDStr = null;

    /**
     * Queried once and cached in the static field, with letters lower-cased. A null result becomes
     * an empty string, so later calls return the cache without asking Settings again.
     */
    public static String GetAndroidID() {
        if (androidIDStr == null) {
            androidIDStr = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidIDStr != null) {
                androidIDStr = androidIDStr.toLowerCase();
            }

            if (androidIDStr == null)
                androidIDStr = "";
        }
        return androidIDStr;
    }

    /**
     * 获取 云游戏平台 GAMEMATRIXSCREENTYPE
     * */
    public static String GetGamematrixScreenType() {
        // Reads a JVM system property of this process, not an Android system property, and returns
        // null when nothing has set the key.
        String gamematrixScreenTypeStr = System.getProperty("gamematrix.screentype");
        Log.v(TAG, "gamematrixScreenTypeStr = " + gamematrixScreenTypeStr);
        return gamematrixScreenTypeStr;
    }

    /**
     * 获取 云游戏平台 GAMEMATRIXLOGINTYPE
     * */
    public static String GetGamematrixLoginType() {
        String gamematrixLoginTypeStr = System.getProperty("gamematrix.login");
        Log.v(TAG, "gamematrixLoginTypeStr = " + gamematrixLoginTypeStr);
        return gamematrixLoginTypeStr;
    }

    /**
     * 设置 缓存
     */

    public static void SetProperty(String keyStr, String valueStr) {
        // Stored in this process's JVM System properties, so values last only until the process
        // ends and can be read through GetProperty. A null key or value makes setProperty throw
        // NullPointerException.
        System.setProperty(keyStr, valueStr);
        Log.v(TAG, "SetProperty() keyStr = " + keyStr + " valueStr = " + valueStr);
    }

    /**
     * 获取 缓存
     */

    public static String GetProperty(String keyStr) {
        // Returns null for a key never set in this process.
        String propertyStr = System.getProperty(keyStr);
        Log.v(TAG, "GetProperty() keyStr = " + keyStr + " propertyStr = " + propertyStr);
        return propertyStr;
    }

    /**
     *  直播界面
     * */
    public static void showLiveView(String url){
        // Starts the live activity from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK. The URL travels in the bundle under "url".
        Log.d(TAG, url);
        Intent intent = new Intent(mContext, KiHanLiveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 获取机器本身的存储情况，单位M
     ****/
    public static long getSDFreeSize() {
        // Converts free space to whole megabytes with integer division. For example, 1,000,000
        // available blocks of 4096 bytes are 4,096,000,000 bytes, which is 3906 MB. An unmounted
        // external storage gives 0.
        String sdState = "";
        long readNum = 0;
        sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            readNum = (availableBlocks * blockSize) / 1024 / 1024;
            return readNum;
        }
        return 0;
    }

    /****************************
     * for SettingFile *
     *****************************/

    //support /assets/
    public static byte[] readAllBytes(String name)
    {
        // Reads a whole APK asset into memory. It returns null for a null or empty name, an open
        // failure, a length that does not fit in an int, or a read that ends short.
        Log.i(TAG, "Unity MainActivity.readAllBytes 111 path:" + name);
        if(name==null || name.length()==0)
            return null;


        byte[] data = null;

        AssetFileDescriptor.AutoCloseInputStream is = null;
        try {
            // openFd only works for assets stored uncompressed; a compressed or missing asset
            // throws, and the catch below leaves data null.
            AssetFileDescriptor afd = mContext.getAssets().openFd(name);
            if( afd==null ) {
                Log.e(TAG, "Unity, MainActivity.readAllBytes path:"+name+", open failed!");
                return data;
            }

            is = new AssetFileDescriptor.AutoCloseInputStream(afd);

            // The loop copies block_size bytes at a time. For example, a 10000-byte asset with a
            // 4096-byte block is read as 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[block_size];
            long fileLen  = afd.getLength();
            int  size_int = (int)fileLen;
            if(fileLen!=(long)size_int){
                Log.e(TAG, "Unity, MainActivity.readAllBytes path:"+name+", len:"+fileLen+", exceed 2G!");
                return data;
            }
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream(size_int);
            int readLen;
            while ((readLen = is.read(buffer)) > 0)
            {
                bytestream.write(buffer, 0, readLen);
            }
            // The byte count must equal the descriptor length, so a stream that ends early yields
            // null instead of partial data.
            if( bytestream.size()!=fileLen ){
                Log.e(TAG, "Unity, MainActivity.readAllBytes path:"+name+", readLen!="+fileLen+", err!");
                return data;
            }

            data = bytestream.toByteArray();
        }
        catch (Exception e) {
            Log.e(TAG, "Unity MainActivity.readAllBytes from apk err1, path:"+name , e);
        }finally {
            // Closing the stream in finally also releases the asset descriptor, on both the
            // success path and the failure path.
            if(is!=null)
                try {
                    is.close();
                } catch (Exception e) {
                }
            is = null;
        }


        return data;
    }

    /**
     * Joins the arguments as filename + "/" + path, so the first argument is the directory part;
     * for example ("Data", "a.bin") probes "Data/a.bin". Returns 1 only when openFd yields a valid
     * descriptor. Missing or compressed entries throw and give 0, and an opened descriptor is
     * closed in finally.
     */
    public static int isPathInAsset(String filename, String path){

        if(path==null || filename==null)
            return 0;
        AssetFileDescriptor afd = null;
        try {

            afd = mContext.getAssets().openFd(filename+"/"+path);

            if( afd!=null && afd.getFileDescriptor()!=null && afd.getFileDescriptor().valid() ){
                return 1;
            }
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }finally {
            if(afd!=null)
                try {
                    afd.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * 读取assets的txt文件
     */
    public static String readTxtFile(String filePath) {
        // Every line, including the last, is followed by "\n", and line terminators are
        // normalised, so "a\r\nb" becomes "a\nb\n". A failure partway returns the text read so
        // far, and a file that cannot be opened gives an empty string. Depends on assetManager
        // having been set in onCreate.
        Log.v(TAG, "readTxtFile filePath " + filePath);
        StringBuffer buffer = new StringBuffer("");
        String encoding = "UTF-8";//设置编码格式
        try {
            InputStream in = assetManager.open(filePath);
            InputStreamReader inputReader = new InputStreamReader(in, encoding);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String lineTxt = null;
            while ((lineTxt = bufReader.readLine()) != null) {
                buffer.append(lineTxt);
                buffer.append("\n");
            }
            inputReader.close();
        } catch (Exception e) {
            Log.v(TAG, "readTxtFile Exception:", e);
        }
        return buffer.toString();
    }

    /****************************
     * for SettingFile *
     *****************************/


    /**************************
     * for Asset File *
     **************************/

    protected static AssetManager assetManager = null;

    /**************************
     *for permissions
     **************************/
    private static  String permOCName = "";
    /**
     * Sets the name of the Unity object that ReqPerm answers through OCNativeCall; set it before
     * calling ReqPerm.
     */
    public static void SetPermOCName(String name){
        permOCName = name;
    }
    /**
     * Changes PermissionsUtil's static request code for every later request.
     */
    public static void SetRequestCode(int Code){
        PermissionsUtil.PERMISSION_REQUEST_CODE = Code;
    }

    /**
     * Hands the keys to PermissionsUtil with a listener. Its two callbacks send a
     * "permissionGranted:" or "permissionDenied:" message to the object named by permOCName. key
     * is captured by the anonymous listener, which is why it is final.
     */
    public static void ReqPerm(final String... key)
    {
        PermissionsUtil.requestPermission(mActivity, new PermissionListener(key) {
            @Override
            public void permissionGranted() {
                String msg="permissionGranted:"+key;
                Log.v(TAG,msg);
                UnityPlayer.UnitySendMessage(permOCName, "OCNativeCall", msg);
            }

            @Override
            public void permissionDenied() {
                String msg="permissionDenied:"+key;
                Log.v(TAG,msg);
                UnityPlayer.UnitySendMessage(permOCName, "OCNativeCall", msg);
            }
        });
    }

    /**
     * This check needs the activity; CheckPerm below needs only the context.
     */
    public static boolean CheckPermDeniedAlways(String... key){
        return PermissionsUtil.CheckPermDeniedAlways(mActivity,key);
    }
    public static boolean CheckPerm(String... key){
        return PermissionsUtil.hasPermission(mContext, key);
    }

    /**
     * A Toast has to be created on a thread with a looper, so the call is posted to the UI thread;
     * this lets it be called from the game thread.
     */
    public static void ToastMsg(final String msg)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void JumpPermissionPage(boolean forcePopUp) {
        PermissionSettingPage.start(mActivity, forcePopUp);
    }

    /**
     * getTotalPrivateDirty is in kilobytes, so dividing by 1024 gives megabytes; for example,
     * 204800 KB becomes 200.0. Any failure, including a call before onCreate, returns -1.
     */
    public static float GetMemory() {
        float memory = -1.0f;
        try{
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);

            android.os.Debug.MemoryInfo memInfo = am.getProcessMemoryInfo(new int[]{pid})[0];

            memory = memInfo.getTotalPrivateDirty() / 1024.0f;

        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
        return memory;
    }

    /**
     * AlternateAppIcon calls this when the quit flag is 1. It finishes the current Unity activity
     * and then ends the process.
     */
    public static void exitGame(){
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());//杀掉旧的进程
        System.exit(0);
    }

    /**
     * Locks to landscape while still letting the sensor flip between the two landscape sides;
     * ignored before onCreate.
     */
    public static void SetOrientation()
    {
        if (mActivity == null)
            return;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Returns -100 before onCreate; otherwise returns the raw requested-orientation constant, for
     * example 6 for SCREEN_ORIENTATION_SENSOR_LANDSCAPE after SetOrientation.
     */
    public static int CheckIsLandscape()
    {
        if(mActivity == null)
            return -100;
        return mActivity.getRequestedOrientation();
    }

    /**
     * The result code comes straight from HPatch.
     */
    public static int patch(String oldApkFilePath, String diffPatchPath, String outPatchedApkFilePath, long zip_footer_len) {
        return HPatch.patch(oldApkFilePath, diffPatchPath, outPatchedApkFilePath, zip_footer_len);
    }

    /**
     * Asks the media scanner to index the given paths with no MIME types and no completion
     * callback; ignored before onCreate.
     */
    public static void ScanFile(String []paths) {
        if(mContext == null) return;
        MediaScannerConnection.scanFile(mContext, paths, null, null);
    }

    public static int installAPK(String path){
        return CuIIPSMobile.installAPK(path, mContext);
    }

    //-----------------------------------------beaconModel-------------------------------------

    /** 将获取到的手机model设置到BeaconReport.getInstance().setModel()方法中
     */
    public static void SetBeaconModel(){
        BeaconReport.getInstance().setModel(ModelAdaptation.getSystemModel());
    }

    public static void OpenImage() {
        OpenMedia.OnOpenImage();
    }

    public static void OpenVideo()
    {
        OpenMedia.OnOpenVideo();
    }

    //----------------------------------FPS fix---------------------------------------------------
    private static String cpuName = null;

    /**
     * Reads Build.HARDWARE once and caches it.
     */
    public static String GetCpuName()
    {
        if (cpuName == null) {
            cpuName =  Build.HARDWARE;
        }

        Log.v(TAG, "GetCpuName= " + cpuName);
        return cpuName;
    }
    /**
     * Cache for GetCpuNameBySystemProperties. An empty result is cached too, since only null
     * triggers a lookup, so a failed lookup is not retried.
     */
    private static String cpuNameBySystemProperties = null;
    /**
     * Property keys tried by GetCpuNameBySystemProperties. Two of the names hold the same key.
     */
    private static final String common_soc_name = "ro.soc.model";
    private static final String sumsung_soc_name = "ro.board.platform";
    private static final String oppo_soc_name0 = "ro.board.platform";
    private static final String oppo_soc_name1 = "ro.product.board";
    private static final String vivo_soc_name = "ro.vivo.product.platform";

    /***
     * 去掉字符串中的空格并按默认Locale转为大写
     *
     * @param str
     *            要处理的字符串
     * @return 处理结果
     */
    private static String deleteSpaceAndToUpperCase(String str) {
        // Removes only plain spaces and upper-cases with the default locale; for example "ab c d"
        // becomes "ABCD". Null or empty input gives an empty string.
        try {
            if (str == null || str.length() <= 0)
                return "";
            // 只处理空格，"\t" ,"\n" 等字符不做处理
            return str.replace(" ", "").toUpperCase(Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String GetCpuNameBySystemProperties() {
        if(cpuNameBySystemProperties != null){
            return cpuNameBySystemProperties;
        }

        try {
            // android.os.SystemProperties is not public API, so its get method is reached by
            // reflection; any reflection failure lands in the catch and leaves whatever value was
            // set last.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", new Class<?>[]{String.class});
            String brand = deleteSpaceAndToUpperCase(Build.BRAND);
            // The common key is tried first for every brand. The brand only matters when this
            // comes back null or empty.
            cpuNameBySystemProperties = (String) getMethod.invoke(systemPropertiesClass, new Object[]{common_soc_name});

            if (cpuNameBySystemProperties == null || cpuNameBySystemProperties.length() == 0) {
                // 65535 is the largest char value and matches no case in the next switch, so an
                // unlisted brand leaves the empty result as it is.
                char brandCode = 65535;
                switch (brand) {
                    case "REDMI":
                        brandCode = 1;
                        break;
                    case "REALME":
                        brandCode = 3;
                        break;
                    case "ONEPLUS":
                        brandCode = 5;
                        break;
                    case "XIAOMI":
                        brandCode = 0;
                        break;
                    case "OPPO":
                        brandCode = 2;
                        break;
                    case "VIVO":
                        brandCode = 4;
                        break;
                    case "NUBIA":
                        brandCode = 6;
                        break;
                    case "SAMSUNG":
                        brandCode = 7;
                        break;
                }

                // Codes 0, 1, 5 and 6 try nothing further. Codes 2 and 3 try the platform key and
                // then the board key. Code 4 tries its own key, and code 7 tries the platform key.
                switch (brandCode) {
                    case 0:
                    case 1:
                    case 5:
                    case 6:
                        break;
                    case 2:
                    case 3: {
                        cpuNameBySystemProperties = (String) getMethod.invoke(systemPropertiesClass, new Object[]{oppo_soc_name0});
                        if(cpuNameBySystemProperties == null || cpuNameBySystemProperties.length() == 0){
                            cpuNameBySystemProperties = (String) getMethod.invoke(systemPropertiesClass, new Object[]{oppo_soc_name1});
                        }
                        break;
                    }
                    case 4: {
                        cpuNameBySystemProperties = (String) getMethod.invoke(systemPropertiesClass, new Object[]{vivo_soc_name});
                        break;
                    }
                    case 7: {
                        cpuNameBySystemProperties = (String) getMethod.invoke(systemPropertiesClass, new Object[]{sumsung_soc_name});
                        break;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs on both paths, so the method never returns null.
            if (cpuNameBySystemProperties == null){
                cpuNameBySystemProperties = "";
            }
        }
        return cpuNameBySystemProperties;
    }

    // 检查剪切板内容是否为文本
    public static boolean checkClipboardTypeString() {
        // True only when a primary clip exists and its description lists text/plain; any
        // exception, including a call before onCreate, gives false.
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService (Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipDescription desc = clipboard.getPrimaryClipDescription();
                if (desc != null) {
                    return desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //清空剪切板
    public static void clearPrimaryClip() {
        Log.d("UniPasteBoard","clearPrimaryClip");
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // API 28 and later have clearPrimaryClip. Older versions instead replace the clip with an
        // HTML clip whose label, text and HTML are all null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            {
                clipboardManager.setPrimaryClip(ClipData.newHtmlText(null, null, null));
            }
        }
    }
    /**
     * Runtime.exec(String) splits the command on whitespace and starts the program directly,
     * without a shell, so pipes, redirection and quoting are not interpreted. Stdout lines are
     * collected first, then stderr lines if readErrorStream is set, all into one list. That list
     * is returned even on failure, possibly empty.
     */
    public static  List<String> executeShellCommand(String command,boolean readErrorStream) {
        Process process = null;
        BufferedReader stdOutReader = null;
        BufferedReader stdErrReader = null;
        List<String> output =  new ArrayList<>();
        try {
            Log.i(TAG,"Run Command: "+command);
            // 执行命令
            process =  Runtime.getRuntime().exec(command);
            InputStream stdoutStream = process.getInputStream();
            InputStream stderrStream = process.getErrorStream();

            // 使用BufferedReader读取输出
            stdOutReader = new BufferedReader(new InputStreamReader(stdoutStream));
            stdErrReader = new BufferedReader(new InputStreamReader(stderrStream));
            // 读取标准输出
            readStream(stdOutReader, "STDOUT",output);
            // 读取错误输出（可选）
            if(readErrorStream)
            {
                readStream(stdErrReader, "STDERR",output);
            }
            // 等待进程完成
            int exitCode = process.waitFor();
            // The exit code is only logged; callers see just the collected lines.
            Log.i(TAG,"Command exited with code: " + exitCode);
        } catch (Exception e) {
            Log.e(TAG,"Command execution failed: " + e.getMessage());
            // If exec itself failed, stdErrReader is still null; readStream's own catch absorbs
            // the resulting exception, so the partial or empty list is still returned.
            if(readErrorStream)
            {
                readStream(stdErrReader, "STDERR",output);
            }
        }finally {
            // 关闭资源
            closeQuietly(stdOutReader);
            closeQuietly(stdErrReader);
            // On the normal path the process has already exited after waitFor; on the failure
            // path, destroy ends a process that may still be running.
            if (process != null) {
                process.destroy();
            }
        }
        return output;
    }
    /**
     * Appends into the caller's list. It stops at the first read error, keeping the lines already
     * added.
     */
    private static void readStream(BufferedReader reader, String streamName,List<String> output) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                output.add(line);
                Log.d(TAG,"[" + streamName + "] " + line);
            }
        } catch (Exception e) {
            Log.e(TAG,"Error reading " + streamName + " stream: " + e.getMessage());
        }
    }
    /**
     * Accepts null and only logs a failure to close, so cleanup in finally cannot throw.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.w(TAG,"Error closing resource: " + e.getMessage());
            }
        }
    }
    public static void EnableMidasLog(){
    }

    /**
     * The cpuID value is written in hex as the taskset mask, so it is a bitmask of CPUs, not an
     * index. For example, cpuID 48 becomes "30" and runs "taskset -p 30 1234" for tid 1234, which
     * selects CPUs 4 and 5. The output lines are joined with "\n".
     */
    public static String setThreadAffinity(int tid,int cpuID){
        String cpu = Integer.toHexString(cpuID);
        List<String> result = MainActivity.executeShellCommand(String.format("taskset -p %s %d",cpu,tid),false);
        // executeShellCommand never returns null, but empty output, as when the command cannot
        // start, gives an empty string.
        if(result == null || result.isEmpty()) return "";

        StringBuilder out = new StringBuilder();
        boolean first = true;
        for(String line : result){
            if(!first)
                out.append("\n");
            out.append(line);
            first = false;
        }
        return out.toString();
    }

    /**
     * Reads the sysfs maximum frequency, in kHz, for the given CPU, so cpu 0 reads
     * cpu0/cpufreq/cpuinfo_max_freq. The first non-empty line that parses is returned, for example
     * "2841600" gives 2841600. No output, or no parsable line, gives -1.
     */
    public static  int getCpuMaxFrequency(int cpu){
        String freqCmd = String.format("cat /sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq",cpu);
        List<String> result = MainActivity.executeShellCommand(freqCmd,false);

        for(String line : result){
            try {
                String trimmed = line.trim();
                if(!trimmed.isEmpty())
                    return Integer.parseInt(trimmed);
            } catch (NumberFormatException e) {
                // 格式错误则继续尝试下一行
                Log.e(TAG,"Invalid frequency format: " + line);
            }
        }

        return -1;
    }

    //----------------------------------FPS fix---------------------------------------------------

}
