/*
 * Bridges Java to a native media player library through JNI. loadLibrary records the context,
 * library and data directories and display pixel format, then loads the native libraries; init
 * then starts the native side and passes it the codec blacklist, so it must run after loadLibrary.
 * Each player instance gets an integer handle from native code and is kept in a shared static map.
 * Native threads call the private static callbacks with that handle, and the callbacks find the
 * player in the map and forward events, video frames and audio samples to the subclass's abstract
 * handlers. Calls to the map are synchronized because callbacks arrive on native threads.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses hold native handles and implement the three abstract handlers; static state here is
 * shared by every player in the process.
 */
public abstract class LibNeuPlayer {

    //region NeuPlayer Base

    // Main Context.
    private static Context gContext = null;

    //Library path.
    private static String gLibPath = "";

    //Data path.
    private static String gDataPath = "";

    //Pixel format.
    private static int gDisplayPixelFormat = 1;

    //Lib log level.
    private static int gLogLevel = 0xFF;

    //Enabled state per event log type.
    static Map<Integer, Boolean> gLogTypes = new LinkedHashMap<>();

    //Hardware black list.
    static String gOMXBlacklist = "OMX.rk.video_decoder.avc";

    //Model black list.
    static Set<String> gModelBlocklist = new LinkedHashSet<>();

    //Context holder.
    static SparseArray<Object> gContexts = new SparseArray<>();

    /**
     * Load libraries.
     *
     * @param context Main context.
     */
    public static boolean loadLibrary(Context context){
        boolean isOk = false;

        // Kept for init, which passes this context to jni_init.
        gContext = context;
        // Get lib path.
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        // The trailing slash lets callers append a file name directly; init passes this directory
        // to jni_init.
        gLibPath = applicationInfo.nativeLibraryDir + "/";
        gDataPath = applicationInfo.dataDir + "/";
        // Get pixel format.
        gDisplayPixelFormat = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getPixelFormat();

        // Load library.
        try{
            // Dependencies load first and neuplayer last; if any load throws, the remaining ones
            // are skipped and false is returned.
            System.loadLibrary("crypto");
            System.loadLibrary("ssl");
            System.loadLibrary("curl");
            System.loadLibrary("neuplayer");
            isOk = true;
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            NLog.exception(e);
        }

        return isOk;
    }

    /**
     * Add OMX Black List.
     *
     * @param codecName OMX name.
     */
    public static void addOMXBlacklist(String codecName){
        // Empty names are ignored and duplicates are not checked. For example, adding "X" to the
        // default gives "OMX.rk.video_decoder.avc|X". Only init sends this string to native code,
        // so names must be added before init.
        if(!codecName.isEmpty()){
            gOMXBlacklist += "|";
            gOMXBlacklist += codecName;
        }
    }

    /**
     * Add Model Black List.
     *
     * @param manufacturer Manufacturer.
     * @param model Model.
     */
    public static void addModelBlacklist(String manufacturer, String model){
        // Upper-casing both parts makes the match case-insensitive; ("asus", "ASUS_Z00AD") becomes
        // "ASUS|ASUS_Z00AD", which inModelBlacklist matches against the device's Build values.
        String item = manufacturer.toUpperCase() + '|' + model.toUpperCase();

        // The set already rejects duplicates, so calling init more than once adds nothing new.
        if(!gModelBlocklist.contains(item)){
            gModelBlocklist.add(item);
        }
    }

    /**
     * Check model is in black list?
     *
     * @return bool.
     */
    public static boolean inModelBlacklist(){
        // Built the same way as in addModelBlacklist, so both sides compare upper-cased
        // "MANUFACTURER|MODEL" keys.
        String item = Build.MANUFACTURER.toUpperCase() + '|' + Build.MODEL.toUpperCase();

        return gModelBlocklist.contains(item);
    }

    /**
     * Init Lib.
     *
     * @return bool.
     */
    public static boolean init(){
        boolean isOk = false;

        // Registers five fixed manufacturer/model pairs. Init itself does not read the model list;
        // callers check it through inModelBlacklist.
        addModelBlacklist("Sony", "D2202");
        addModelBlacklist("Sony", "D2203");
        addModelBlacklist("Sony", "D2206");
        addModelBlacklist("Sony", "D2243");
        addModelBlacklist("asus", "ASUS_Z00AD");

        // Relies on gContext and gLibPath from loadLibrary. If native init fails, the blacklist is
        // not sent and false is returned.
        if(jni_init(gContext, Build.VERSION.SDK_INT, getLibPath())){
            jni_setOMXBlacklist(gOMXBlacklist);
            isOk = true;
        }

        return isOk;
    }

    /**
     * Get library path.
     *
     * @return String
     */
    public static String getLibPath() {
        return gLibPath;
    }

    /**
     * get data path.
     *
     * @return String
     */
    public static String getDataPath(){
        return gDataPath;
    }

    /**
     * copy file.
     *
     * @param context Main Context.
     * @param rawID Need copy resource ID.
     * @param savedFile Save file full name (path + name + extension).
     * @return bool.
     */
    public static boolean copyResourceFile(Context context, int rawID, String savedFile){
        boolean success = false;

        // Copies the raw resource in 1 KB chunks. Any exception, such as an unwritable target
        // path, is caught and the method returns false.
        try
        {
            Resources resource = context.getResources();

            if (resource != null)
            {
                InputStream inputStream = resource.openRawResource(rawID);

                if (inputStream != null)
                {
                    FileOutputStream fileOutputStream = new FileOutputStream(savedFile);

                    if (fileOutputStream != null)
                    {
                        byte[] responseBuffer = new byte[1024];
                        int responseLen = 0;

                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((responseLen = inputStream.read(responseBuffer)) > 0) {
                            fileOutputStream.write(responseBuffer, 0, responseLen);
                        }

                        fileOutputStream.close();
                        success = true;
                    }

                    inputStream.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return success;
    }

    /**
     * Get display pixel format.
     *
     * @return int
     */
    public static int getDisplayPixelFormat() {
        return gDisplayPixelFormat;
    }

    /**
     * Set lib log level.
     *
     * @param level Log level.
     */
    protected static void jniSetLogLevel(int level){
        // The level is stored in Java as well, because onEventHandler tests it on every event
        // without calling native code.
        gLogLevel = level;

        jni_setLogLevel(level);
    }

    /**
     * Enable lib log type.
     *
     * @param type Log type.
     * @param enabled bool.
     */
    public static void enableLogType(int type, boolean enabled){
        // Locked because onEventHandler reads this map on native callback threads.
        synchronized(gLogTypes) {
            gLogTypes.put(type, enabled);
        }
    }
    //endregion

    //region NeuPlayer Players.
    /**
     * Create player context.
     *
     * @return int.
     */
    protected int createContext() {
        // The handle is registered immediately so that callbacks raised for it can find this
        // player.
        int CONTEXT = jni_create();

        synchronized(gContexts) {
            gContexts.put(CONTEXT, this);
        }

        return CONTEXT;
    }

    /**
     * Close player context.
     *
     * @param CONTEXT Player context.
     */
    protected void closeContext(int CONTEXT) {
        // Unregistered before jni_close, so callbacks that arrive while native teardown runs find
        // no player and are dropped.
        synchronized(gContexts) {
            gContexts.remove(CONTEXT);
        }

        jni_close(CONTEXT);
    }

    /**
     * Get timeline range.
     *
     * @param CONTEXT Player context.
     * @param seekRange timeline range (ms).
     */
    protected void getSeekRange(int CONTEXT, DataType.SeekRange seekRange){
        long[] beginEnd = new long[2];

        // Native code fills the two slots in place. Each value is divided by 1000 before storing,
        // so 5,000,000 becomes 5000.
        jni_getSeekRange(CONTEXT, beginEnd);
        if(beginEnd != null && beginEnd.length == 2){
            seekRange.setSeekRange(beginEnd[0] / 1000, beginEnd[1] / 1000);
        }else{
            seekRange.setSeekRange(0, 0);
        }
    }

    /**
     * Get video size.
     *
     * @param CONTEXT Player context.
     * @param videoSize video size.
     */
    protected void getVideoSize(int CONTEXT, DataType.VideoSize videoSize){
        int[] widthHeight = new int[2];

        // Native code fills width and height in place; both stay 0 if it writes nothing.
        jni_getVideoSize(CONTEXT, widthHeight);
        if(widthHeight != null && widthHeight.length == 2){
            videoSize.setVideoSize(widthHeight[0], widthHeight[1]);
        }else{
            videoSize.setVideoSize(0, 0);
        }
    }

    /**
     * Get bit rates.
     *
     * @param CONTEXT Player context.
     * @return bitrate list.
     */
    protected List<DataType.IdBitrate> getBitrates(int CONTEXT){
        List<DataType.IdBitrate> BitrateList = new ArrayList<>();
        // Each long packs a stream index in the high 32 bits and a bitrate in the low 32 bits; a
        // null or empty array gives an empty list.
        long[] ibs = jni_getBitrates(CONTEXT);

        if(ibs != null && ibs.length > 0){
            for(int i=0;i<ibs.length;i++){
                // Unsigned shift and mask split the halves: 0x0000000200001F40 gives index 2 and
                // bitrate 8000.
                int iIndex = (int)(ibs[i] >>> 32);
                int iBitrate = (int)(ibs[i] & 0xFFFFFFFFL);

                DataType.IdBitrate IdBitrate = new DataType.IdBitrate(iIndex, iBitrate);
                BitrateList.add(IdBitrate);
            }
        }
        return BitrateList;
    }

    /**
     * Get audio streams.
     *
     * @param CONTEXT Player context.
     * @return audio streams list.
     */
    protected List<DataType.IdLanguage> getAudioStreams(int CONTEXT){
        List<DataType.IdLanguage> streams = new ArrayList<>();
        // Native code returns entries separated by ';' with ':' between id and description, as
        // passed to the splitter.
        ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(jni_getAudioStreams(CONTEXT), ";", ":");

        for(DataType.KeyValue kv : kvs){
            int id = Util.String2int(kv.key);
            String language = kv.value, name = "";
            // A description with a comma splits into language and name, so "eng,English" gives
            // "eng" and "English". Without a comma, the whole value is the language and the name
            // is empty.
            int pos = kv.value.indexOf(",");

            if(pos >= 0){
                language = kv.value.substring(0, pos);
                name = kv.value.substring(pos + 1);
            }

            streams.add(new DataType.IdLanguage(id, language, name));
        }

        return streams;
    }

    /**
     * Create gif encoder.
     *
     * @return gif context.
     */
    public static int gifCreate(String name, int width, int height, int color, int quality, int delay){
        // Returns a gif handle that gifAddFrame and gifDestroy take; it is separate from player
        // handles and is not put in gContexts.
        return jni_gifCreate(name, width, height, color, quality, delay);
    }

    /**
     * Add frame to gif.
     *
     * @param CONTEXT Gif context.
     * @param argbData Frame pixels.
     * @return int.
     */
    public static int gifAddFrame(int CONTEXT, int[] argbData){
        return jni_gifAddFrame(CONTEXT, argbData);
    }

    /**
     * Destroy gif encoder.
     *
     * @param CONTEXT Gif context.
     */
    public static void gifDestroy(int CONTEXT){
        jni_gifDestroy(CONTEXT);
    }

    protected native static void jni_test(int CONTEXT, String text);
    //endregion

    //region NeuPlayer thread callbacks.
    //JNI NeuPlayer thread callback event.
    protected abstract void onEventHandler(int type, ArrayList<DataType.KeyValue> kvs);
    //JNI NeuPlayer thread callback event handle.
    private static void onEventHandler(int CONTEXT, int type, char[] params, int count){

        String paramsText = Util.charArray2String(params, count);

        // Logging happens before dispatch and only when bit 0 of the level is set. Type 0x10 with
        // params "a=1" logs "0x00000010:a=1".
        if((gLogLevel & 1) == 1) {

            boolean isLog = true;

            synchronized(gLogTypes) {
                if (gLogTypes.containsKey(type)) {
                    isLog = gLogTypes.get(type);
                }
            }

            if(isLog){
                NLog.log(1, String.format("0x%08X:%s", type, paramsText));
            }
        }

        LibNeuPlayer player;

        // The lookup is locked, but the handler runs outside the lock so a slow subclass does not
        // block other callbacks.
        synchronized(gContexts) {
            player = (LibNeuPlayer) gContexts.get(CONTEXT);
        }

        if(player != null) {
            // Event parameters use '=' between key and value, unlike audio stream lists, which use
            // ':'.
            ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(paramsText, ";", "=");
            player.onEventHandler(type, kvs);
        }
    }

    //JNI NeuPlayer thread callback log handle.
    private static void onLogPost(int level, char[] log, int count){
        // Native log lines go to NLog under the "CoreLibrary" tag at the level native code
        // supplied.
        String sLog = Util.charArray2String(log, count);
        NLog.log("CoreLibrary", level, sLog);
    }

    //JNI NeuPlayer render thread callback event(VideoRender).
    protected abstract void onVideoRenderHandler(long position, int width, int height, int pixelFormat, int[] pixels);
    //JNI NeuPlayer render thread callback event handle.
    private static void onVideoRenderHandler(int CONTEXT, long position, int width, int height, int pixelFormat, int[] pixels){

        LibNeuPlayer player;

        synchronized(gContexts) {
            player = (LibNeuPlayer) gContexts.get(CONTEXT);
        }

        if(player != null) {
            player.onVideoRenderHandler(position, width, height, pixelFormat, pixels);
        }
    }

    //JNI NeuPlayer render thread callback event(AudioRender).
    protected abstract void onAudioRenderHandler(long position, int channels, int sampersPerSecond, byte[] samples);
    //JNI NeuPlayer render thread callback event handle.
    private static void onAudioRenderHandler(int CONTEXT, long position, int channels, int sampersPerSecond, byte[] samples){

        LibNeuPlayer player;

        synchronized(gContexts) {
            player = (LibNeuPlayer) gContexts.get(CONTEXT);
        }

        if(player != null) {
            player.onAudioRenderHandler(position, channels, sampersPerSecond, samples);
        }
    }
    //endregion

    //region Native Players.
    //Init libs
    private native static void jni_setLogLevel(int LogLevel);
    private native static void jni_setOMXBlacklist(String list);
    private native static boolean jni_init(Context mainContext, int sdkVersion, String libraryPath);
    protected native static void jni_term();
    protected native static String jni_getLibraryVersion(String library);

    //NeuPlayer global condition.
    protected native static void jni_setLicense(String key);
    protected native static void jni_setCookieManager(int CONTEXT, int manager);
    protected native static void jni_clearGlobalCookies();
    protected native static void jni_releaseCookieManager(int CONTEXT);

    //NeuPlayer context.
    private native static int jni_create();
    private native static void jni_close(int CONTEXT);
    protected native static void jni_destroy(int CONTEXT);

    //NeuPlayer condition.
    protected native static void jni_setDefaultLanguage(int CONTEXT, String language, String priority);
    protected native static void jni_setDataSource(int CONTEXT, String url, int type);
    protected native static void jni_setHttpHeader(int CONTEXT, String key, String value);
    protected native static void jni_removeHttpHeaders(int CONTEXT);
    protected native static void jni_setHttpProxy(int CONTEXT, int connectType, String host, String auth);
    protected native static void jni_setHttpTimeout(int CONTEXT, int connect, int receive, int send);
    protected native static void jni_setKeyData(int CONTEXT, String key, String data);
    protected native static void jni_setKeyRedirect(int CONTEXT, String key, byte[] data);
    protected native static void jni_setDefaultBitrate(int CONTEXT, int bitrate);
    protected native static void jni_setBandwidthRange(int CONTEXT, int maxKbps, int minKbps);
    protected native static void jni_setDecodeMode(int CONTEXT, int flags);
    protected native static void jni_setHandleRender(int CONTEXT, boolean handleRender);
    protected native static void jni_setVideoSurface(int CONTEXT, Surface surface);
    protected native static void jni_setAudioFormat(int CONTEXT, int sampersPerSecond, int channels, int formatFlag);
    protected native static void jni_setPreciseSeek(int CONTEXT, boolean isPreciseSeek);

    //NeuPlayer control.
    protected native static void jni_prepare(int CONTEXT);
    protected native static void jni_abortPrepare(int CONTEXT);
    protected native static void jni_play(int CONTEXT);
    protected native static void jni_pause(int CONTEXT);
    protected native static void jni_seekTo(int CONTEXT, long position);
    protected native static void jni_stop(int CONTEXT);
    protected native static void jni_switchBitrate(int CONTEXT, int bitrateId);
    protected native static void jni_switchAudioStream(int CONTEXT, int streamId);
    protected native static void jni_selectClosedCaption(int CONTEXT, int streamId);

    //NeuPlayer status.
    protected native static void jni_getPlayerInfo(int CONTEXT, Object info);
    protected native static boolean jni_isMbr(int CONTEXT);
    protected native static boolean jni_isLive(int CONTEXT);

    protected native static boolean jni_isEnded(int CONTEXT);

    protected native static long jni_getCurrentPosition(int CONTEXT);
    protected native static long jni_getDuration(int CONTEXT);
    protected native static void jni_getSeekRange(int CONTEXT, long[] beginEnd);
    protected native static void jni_getVideoSize(int CONTEXT, int[] widthHeight);

    protected native static int[] jni_getDisplayFrame(int CONTEXT, int[] pixels);
    protected native static long[] jni_getBitrates(int CONTEXT);
    protected native static int jni_getBitrateId(int CONTEXT);
    protected native static String jni_getAudioStreams(int CONTEXT);
    protected native static int jni_getAudioStreamId(int CONTEXT);
    protected native static boolean jni_hasClosedCaption(int CONTEXT);
    protected native static int jni_closedCaptionChannel(int CONTEXT);


    //NeuPlayer extends.
    protected native static int jni_gifCreate(String savePath, int width, int height, int fps, int deviationFPS, int quality);
    protected native static int jni_gifAddFrame(int CONTEXT, int[] pixels);
    protected native static void jni_gifDestroy(int CONTEXT);
    public native static void jni_scaleARGB(int srcWidth, int srcHeight, int[] srcARGB, int toWidth, int toHeight, int[] destARGB);
    public native static void jni_convertARGB2YUV(int srcWidth, int srcHeight, int[] srcARGB, int pixelFormat, byte[] destYUV);
    protected native static int jni_readAudioSample(int CONTEXT, byte[] samples);
    protected native static void jni_updatePlayerPosition(int CONTEXT, long position, long gpuTimestamp);

    //endregion
}
