/*
 * Loads a native library and three TFLite models from a downloaded resource directory, then turns
 * an incoming message into ranked reply suggestions. init must run first: it checks the download
 * flag and a stored preference value, loads the library, reads two reply lists indexed by reply
 * id, memory-maps the three model files and passes each buffer to native code, keeping the
 * returned handles. getSmartReplies runs preprocess, then trigger, then predict through those
 * handles, and buildReplies maps the predicted probabilities to reply strings. release frees the
 * handles, and unloadAsync also clears the download state and deletes the resource directory. All
 * state is static and shared by every caller.
 */
package com.huawei.inputmethod.intelligent.model.candidate.smartreply;

import com.huawei.inputmethod.intelligent.model.out.unionresource.ConfigManager;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * SmartReplyModel加载tflite模型, 进行preprocess,trigger,predict过程
 *
 */
public class SmartReplyModel {
    /**
     * Each load call returns a native handle that is passed back to the matching run and unload
     * calls; the wrappers below treat a zero handle as not loaded.
     */
    private static native long loadPreprocessJNI(MappedByteBuffer preprocessModel);
    private static native long loadTriggerJNI(MappedByteBuffer preprocessModel);
    private static native long loadPredictJNI(MappedByteBuffer preprocessModel);
    private static native int[] preprocessJNI(long handle, String[] params);
    private static native float[] triggerJNI(long handle, int[] params);
    private static native float[] predictJNI(long handle, int[] params);
    private static native void unloadPreprocessJNI(long handle);
    private static native void unloadTriggerJNI(long handle);
    private static native void unloadPredictJNI(long handle);
    /**
     * Parallel lists indexed by reply id: sRspStrings holds the reply text, and entries of
     * sRspEmotions equal to "-1" get special handling in buildReplies.
     */
    private static List<String> sRspEmotions = new ArrayList<String>(30);
    private static List<String> sRspStrings = new ArrayList<String>(30);
    public static final String TAG = "SmartReplyModel";
    /**
     * Zero means not loaded; release resets each handle to zero after unloading it.
     */
    private static long sPreprocessHandle;
    private static long sTriggerHandle;
    private static long sPredictHandle;

    /**
     * Whole-file read-only mappings of the three model files, which init passes to the native
     * loaders.
     */
    private static MappedByteBuffer sPreprocessModel;
    private static MappedByteBuffer sTriggerModel;
    private static MappedByteBuffer sPredictModel;
    /**
     * Set once init has loaded the native library and cleared by release; getSmartReplies returns
     * null while it is false.
     */
    private static boolean sNoInitNeeded = false;

    private SmartReplyModel() {
    }

    /**
     * load native lib, words and tflit models.
     */
    public static void init() {
        if (!Settings.getInstance().isSmartReplyDownloaded()) {
            Logger.logInfo(TAG, "smart reply dependence has not downloaded.");
            return;
        }

        // The value stored under the resource key defaults to 70000, and anything below 70010
        // stops init here. unloadAsync writes 70000 back, so after an unload init keeps stopping
        // here until the value is raised again.
        if (MiscPref.getInstance().getPrefs()
                .getInt("input_method_smart_reply", 70000)
                < 70010) {
            Logger.logInfo(TAG, "smart reply so is old version!");
            return;
        }
        String resPath = ConfigManager.getInstance()
                .getResDirPath("input_method_smart_reply");
        String libPath = resPath + "libsmartreply_jni.so";
        // Clearing the download flag makes later init calls stop at the first check instead of
        // failing here again.
        if (!new File(libPath).exists()) {
            Logger.logError(TAG, "initSr smart reply download flag is true, but file not found?");
            Settings.getInstance().setSmartReplyDownloaded(false);
            return;
        }
        // Loads the library on the first init, or on the first init after release.
        if (!sNoInitNeeded) {
            System.load(libPath);
            sNoInitNeeded = true;
        }
        // All three files are mapped before any native loader runs, so an IOException leaves every
        // handle as it was (zero on a first init). The library flag is already true by then, so
        // getSmartReplies still runs, but the empty wrapper results make it return null.
        try {
            String rspStrPath = resPath + "rsp_str.txt";
            sRspStrings = SmartReplyDataUtil.loadWordList(rspStrPath);
            String rspEmotionPath = resPath + "rsp_emotion.txt";
            sRspEmotions = SmartReplyDataUtil.loadWordList(rspEmotionPath);
            String preprocessPath = resPath + "sr_preprocess.tflite";
            sPreprocessModel = mapModelFile(preprocessPath);
            String triggerPath = resPath + "sr_trigger.tflite";
            sTriggerModel = mapModelFile(triggerPath);
            String predictPath = resPath + "sr_predict.tflite";
            sPredictModel = mapModelFile(predictPath);
            sPreprocessHandle = loadPreprocessJNI(sPreprocessModel);
            sTriggerHandle = loadTriggerJNI(sTriggerModel);
            sPredictHandle = loadPredictJNI(sPredictModel);
        } catch (IOException e) {
            Logger.logError(TAG, "fail to init sr IOException");
        }
        // Logged even when loading failed with an IOException.
        Logger.logInfo(TAG, "initSr end.");

    }

    /**
     * 在每个字CJK字符的左右加入空格，用呢个与现有tflite模型对应
     *
     * @param input 输入的英文/中文字串
     * @return 结果字串
     */
    private static String spaceCjkChars(String input) {
        // Each character matching Tools.matchesMultiLetterPattern is wrapped in spaces, then one
        // replace pass collapses double spaces and trim removes the edges. For example, if 你 and 好
        // match, "ab你好" builds "ab 你  好 ", becomes "ab 你 好 ", then "ab 你 好".
        StringBuffer output = new StringBuffer(16);
        char[] chars = input.toCharArray();
        for (char c : chars) {
            if (Tools.matchesMultiLetterPattern(String.valueOf(c))) {
                output.append(" ");
                output.append(c);
                output.append(" ");
            } else {
                output.append(c);
            }
        }
        String result = output.toString().replace("  ", " ");
        result = result.trim();
        return result;
    }

    /**
     * 销毁无用对象，释放内存.
     */
    public static void release() {
        // Each handle is unloaded only when it is nonzero and is then zeroed, so a second call
        // does nothing. The word lists and mapped buffers are left as they are.
        if (sPreprocessHandle != 0) {
            unloadPreprocessJNI(sPreprocessHandle);
            sPreprocessHandle = 0;
        }

        if (sTriggerHandle != 0) {
            unloadTriggerJNI(sTriggerHandle);
            sTriggerHandle = 0;
        }

        if (sPredictHandle != 0) {
            unloadPredictJNI(sPredictHandle);
            sPredictHandle = 0;
        }
        // The next init will call System.load again before it reloads the models.
        sNoInitNeeded = false;
    }

    /**
     * preprocess过程.
     *
     * @param inputStr 输入文本
     * @return 输出分词
     */
    private static int[] preprocess(String inputStr) {
        // The spaced text is passed as a one-element array.
        String[] params = new String[]{spaceCjkChars(inputStr)};
        // The empty default is what getSmartReplies sees when there is no handle, and it treats
        // that as a preprocess failure.
        int[] result = new int[0];
        if (sPreprocessHandle != 0) {
            result = preprocessJNI(sPreprocessHandle, params);
        } else {
            Logger.logInfo(TAG, "no preprocessJNI");
        }
        return result;
    }

    /**
     * trigger过程. 是否给出回复建议.
     *
     * @param params 输入分词
     * @return 模型结果
     */
    private static float[] trigger(int[] params) {
        // An empty result fails the two-element check in getSmartReplies.
        float[] result = new float[0];
        if (sTriggerHandle != 0) {
            result = triggerJNI(sTriggerHandle, params);
        } else {
            Logger.logInfo(TAG, "no triggerJNI");
        }
        return result;
    }

    /**
     * 取得映射文件buffer.
     *
     * @param filePath 路径
     * @return byteBuffer
     * @throws IOException fnf
     */
    private static MappedByteBuffer mapModelFile(String filePath)
            throws IOException {
        FileInputStream inputStream = null;
        try {
            // A mapping stays valid after its channel is closed, so closing the stream in finally
            // does not invalidate the returned buffer.
            inputStream = new FileInputStream(FileUtils.getFile(filePath));
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = 0;
            // Maps the whole file, from offset 0 through its full size.
            long declaredLength = fileChannel.size();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } finally {
            FileUtil.closeQuietly(inputStream);
        }
    }

    /**
     * 异步卸载智能回复模型
     */
    public static void unloadAsync() {
        // Runs on the TaskExecutor. release comes first, so the native handles are freed before
        // their resource directory is deleted. Resetting the preference to 70000 makes later init
        // calls stop at their second check.
        TaskExecutor.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(TAG, "unload");
                release();
                Settings.getInstance().setSmartReplyDownloaded(false);
                ConfigManager.getInstance().refreshRes("input_method_smart_reply");
                MiscPref.getInstance().putInt("input_method_smart_reply", 70000);
                FileUtil.deleteFile(new File(ConfigManager.getInstance()
                        .getResDirPath("input_method_smart_reply")), true);
            }
        });
    }

    /**
     * predict过程. 识别用户意图，给出语句.
     *
     * @param params 之前输出的分词
     * @return 模型结果
     */
    private static float[] predict(int[] params) {
        float[] result = new float[0];
        if (sPredictHandle != 0) {
            result = predictJNI(sPredictHandle, params);
        } else {
            Logger.logInfo(TAG, "no predictJNI");
        }
        return result;
    }

    /**
     * 回复语句概率按降序排列.
     *
     * @param map probability map
     * @return 降序probability list
     */
    private static List<Map.Entry<Float, Float>> sortByValueDesc(Map<Float, Float> map) {
        // Returns null for a null or empty map; buildReplies turns that into a null result.
        if (map == null || map.isEmpty()) {
            return null;
        }
        List<Map.Entry<Float, Float>> list = new ArrayList<Map.Entry<Float, Float>>(map.entrySet());
        // Orders entries by value from highest to lowest. A null entry compares as equal.
        Collections.sort(list, new Comparator<Map.Entry<Float, Float>>() {

            @Override
            public int compare(Map.Entry<Float, Float> o1, Map.Entry<Float, Float> o2) {
                if (o1 == null || o2 == null) {
                    Logger.logInfo(TAG, "sortReplyIdByProb o or o2 is null.");
                    return 0;
                }
                return Float.compare(o2.getValue(), o1.getValue());
            }
        });
        return list;
    }

    /**
     * 按模型结果建立回复语句列表.
     *
     * @param result 模型结果
     * @return 回复语句列表
     */
    private static List<SmartReply> buildReplies(float[] result) {
        // Keys are array indexes stored as floats, and values are their probabilities. For
        // example, {0.1, 0.5, 0.3} sorts to ids 1, 2, 0.
        Map<Float, Float> probMap = new HashMap<Float, Float>(16);

        for (int i = 0; i < result.length; i++) {
            probMap.put((float) i, result[i]);
        }
        List<Map.Entry<Float, Float>> idProbEntryList = sortByValueDesc(probMap);
        List<SmartReply> replies = new ArrayList<SmartReply>(10);
        // Reached only for an empty result array; getSmartReplies already rejects that case before
        // calling here.
        if (Tools.isEmptyList(idProbEntryList)) {
            return null;
        }
        // If the best probability is under 0.26, the list is returned empty, and getSmartReplies
        // then returns null.
        if (idProbEntryList.get(0).getValue() < 0.26) {
            return replies;
        }
        boolean emotionTriggerRspExist = false;
        // Reads the top ten entries by index, so result must hold at least ten values. The loop
        // stops at the first probability not above 0.06, or when sRspEmotions is empty.
        for (int i = 0; i < 10; i++) {
            Map.Entry<Float, Float> entry = idProbEntryList.get(i);
            // Turns the float key back into the reply id that indexes both lists.
            int rspId = (int) entry.getKey().floatValue();
            float replyProb = entry.getValue().floatValue();
            if (!(0.06 < entry.getValue()) || Tools.isEmptyList(sRspEmotions)) {
                break;
            }
            // Only the first accepted "-1" entry is added and later ones are skipped; other
            // entries are always added. For example, ids marked "-1", "-1", "x" in descending
            // order add the first and the third.
            if (sRspEmotions.get(rspId).equals("-1") && !emotionTriggerRspExist && sRspStrings != null) {
                replies.add(new SmartReply(sRspStrings.get(rspId), replyProb));
            } else if (!sRspEmotions.get(rspId).equals("-1") && sRspStrings != null) {
                replies.add(new SmartReply(sRspStrings.get(rspId), replyProb));
            } else {
                Logger.logInfo(TAG, "rspId is -1 or sRspCurrentList is null");
            }
            if (sRspEmotions.get(rspId).equals("-1")) {
                emotionTriggerRspExist = true;
            }
        }
        return replies;
    }

    /**
     * get smart reply list.
     *
     * @param inputStr input text
     * @return smart reply list
     */
    public static List<SmartReply> getSmartReplies(String inputStr) {
        // Returns null until init has loaded the native library.
        if (!sNoInitNeeded) {
            return null;
        }
        inputStr = SmartReplyDataUtil.normalizeMsg(inputStr);

        // A message that normalises to an empty string gets no replies.
        if ("".equals(inputStr)) {
            return null;
        }
        int[] processedInput = preprocess(inputStr);
        if (processedInput == null || processedInput.length == 0) {
            Logger.logInfo(TAG, "Preprocess Failed!");
            return null;
        }
        float[] probArray = trigger(processedInput);
        // Trigger must return exactly two values, with the second greater than the first. For
        // example, {0.3, 0.7} continues, while {0.5, 0.5} stops here.
        if (probArray == null || probArray.length != 2 || probArray[1] <= probArray[0]) {
            Logger.logInfo(TAG, "Trigger Failed!");
            return null;
        }
        // Predict runs on the same token ids that were given to trigger.
        probArray = predict(processedInput);
        if (probArray == null || probArray.length == 0) {
            Logger.logInfo(TAG, "Predict Failed!");
            return null;
        }
        List<SmartReply> replyArray = buildReplies(probArray);
        // Empty and null reply lists both become null, so callers only need to check for null.
        if (Tools.isEmptyList(replyArray)) {
            Logger.logInfo(TAG, "no replies found");
            return null;
        }
        return replyArray;
    }
}
