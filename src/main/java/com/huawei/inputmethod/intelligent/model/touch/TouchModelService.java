/*
 * Holds a two-dimensional Gaussian touch model for 28 keys and ranks keys by probability for a
 * touch point. The singleton's constructor loads the parameters for the current screenId from a
 * text file in the data directory. It falls back to built-in tables when the file is missing or
 * invalid, and getInstance rebuilds it whenever a different id is requested. All state lives in
 * static fields, so keyParas is shared by every instance and overwritten on each rebuild.
 * computeProbChars reads keyParas, updateKeyModel adapts one key's x spread from observed taps,
 * and saveParas writes the table back in the format loadModelFile parses.
 */
package com.huawei.inputmethod.intelligent.model.touch;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.report.DeletedStringSortUtil;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchModelService {
    private static final String TAG = "TouchModelService";

    private static final int DEFAULT_MODEL_SIZE = 28; // 26 letters plus two extra keys

    private static volatile TouchModelService instance;

    /**
     * One row per key id (character minus 'a'), holding x mean, y mean, x standard deviation and y
     * standard deviation, in the order keyProbability reads them.
     */
    private static double[][] keyParas = new double[DEFAULT_MODEL_SIZE][4];

    private static int screenId = -1;

    /**
     * Built-in parameters for model id 665. The y deviation is the same in every row, and only
     * column 2 is later adapted by updateKeyModel.
     */
    private static final double[][] defaultParas2k = {
            {152, 320, 32.766922, 47}, // a
            {863, 550, 29.626883, 47}, // b
            {579, 550, 34.111660, 47}, //c
            {436, 320, 33.491182, 47}, // d
            {365, 90, 33.320564, 47}, // e
            {578, 320, 37.722537, 47}, //f
            {720, 320, 39.144892, 47}, // g
            {862, 320, 30.339020, 47}, // h
            {1075, 90, 33.978937, 47}, // i
            {1004, 320, 31.665974, 47}, //j
            {1146, 320, 37.463954, 47}, //k
            {1288, 320, 29.934880, 47}, // l
            {1147, 550, 34.797982, 47}, //m
            {1005, 550, 35.172729, 47}, //n
            {1217, 90, 44.643121, 47}, //o
            {1359, 90, 24.516352, 47}, //p
            {81, 90, 31.887211, 47}, //q
            {507, 90, 38.534528, 47}, //r
            {294, 320, 29.810722, 47}, //s
            {649, 90, 46.409525, 47}, //t
            {933, 90, 33.628002, 47}, //u
            {721, 550, 29.326569, 47}, //v
            {223, 90, 31.669391, 47}, //w
            {437, 550, 31.801405, 47}, //x
            {791, 90, 35.705690, 47}, //y
            {295, 550, 30.044232, 47}, //z
            {98, 550, 27.95180533, 47}, // extra key left of z
            {1333, 550, 37.547436, 47}  // extra key right of m
    };

    private static final double[][] defaultParas1080p = {
            {114, 239.5, 24.5751915, 35}, // a
            {649, 411.5, 22.22016225, 35}, // b
            {435, 411.5, 25.583745, 35}, //c
            {328, 239.5, 25.1183865, 35}, // d
            {275, 67.5, 24.990423, 35}, // e
            {435, 239.5, 28.29190275, 35}, //f
            {542, 239.5, 29.358669, 35}, // g
            {649, 239.5, 22.754265, 35}, // h
            {810, 67.5, 25.48420275, 35}, // i
            {756, 239.5, 23.7494805, 35}, //j
            {863, 239.5, 28.0979655, 35}, //k
            {970, 239.5, 22.451160, 35}, // l
            {863, 411.5, 26.0984865, 35}, //m
            {756, 411.5, 26.37954675, 35}, //n
            {917, 67.5, 33.48234075, 35}, //o
            {1024, 67.5, 18.387264, 35}, //p
            {61, 67.5, 23.91540825, 35}, //q
            {382, 67.5, 28.900896, 35}, //r
            {221, 239.5, 22.3580415, 35}, //s
            {489, 67.5, 34.80714375, 35}, //t
            {703, 67.5, 25.2210015, 35}, //u
            {542, 411.5, 21.99492725, 35}, //v
            {168, 67.5, 23.75204325, 35}, //w
            {328, 411.5, 23.85105375, 35}, //x
            {596, 67.5, 26.7792675, 35}, //y
            {221, 411.5, 22.533174, 35}, //z
            {73.5, 411.5, 20.963854, 35}, // extra key left of z
            {1000, 411.5, 28.160577, 35}  // extra key right of m
    };

    private TouchModelService() {
        loadModelFile();
    }

    /**
     * Parses content, already checked to hold exactly 28 lines, into keyParas row by row; each
     * line needs four space-separated numbers in (0, 10000]. Parsing stops at the first bad line
     * or NumberFormatException, so true is returned only when all 28 rows pass. Rows written
     * before a failure stay in keyParas until the caller resets them.
     */
    private boolean loadParas(String[] content, String touchModelContent) {
        boolean isValid = false;
        int paraValidNum = 0;
        String[] para;
        try {
            for (int i = 0; i < DEFAULT_MODEL_SIZE; i++) {
                para = content[i].split(" ");
                if (para.length == 4) {
                    int j = 0;
                    for (; j < 4; j++) {
                        keyParas[i][j] = Double.parseDouble(para[j]);
                        // An out-of-range value stops the inner loop early, leaving j below 4,
                        // which then also breaks the outer loop.
                        if (keyParas[i][j] <= 0 || keyParas[i][j] > 10000) {
                            break;
                        }
                    }
                    if (j == 4) {
                        paraValidNum++;
                        continue;
                    }
                }
                break;
            }
        } catch (NumberFormatException exception) {
            Logger.logError(TAG, "putKeyParas NumberFormatException");
            Logger.logDebug(TAG, "touchModelContent:" + touchModelContent);
        }
        if (paraValidNum == DEFAULT_MODEL_SIZE) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * For any screenId other than 665 or 498, no row is replaced, so keyParas keeps its current
     * values.
     */
    private void resetToDefaultParas() {
        // Each row is copied, so updateKeyModel and a later loadParas leave the default tables as
        // they are.
        for (int i = 0; i < DEFAULT_MODEL_SIZE; i++) {
            if (screenId == 665) {
                keyParas[i] = defaultParas2k[i].clone();
            } else if (screenId == 498) {
                keyParas[i] = defaultParas1080p[i].clone();
            }
        }
    }

    private void loadModelFile() {
        String touchModelContent = "";
        if (screenId == 665) {
            touchModelContent = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "para_2k.txt");
        } else if (screenId == 498) {
            touchModelContent = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "para_1080p.txt");
        }
        boolean isValid = false;
        if (touchModelContent != null) {
            // The text must split into exactly DEFAULT_MODEL_SIZE lines; split drops trailing
            // empty strings, so a final separator does not add an element. For an id other than
            // 665 or 498 nothing is read, the text splits into one element, and the model counts
            // as invalid.
            String[] content = touchModelContent.split(System.lineSeparator());
            if (content.length == DEFAULT_MODEL_SIZE) {
                isValid = loadParas(content, touchModelContent);
            }
        } else {
            Logger.logError(TAG, "touchModelContent is empty");
        }
        if (!isValid) {
            Logger.logWarn(TAG, "modelFile is inValid");
            resetToDefaultParas();
        }
    }

    /**
     * Writes one line per key with its four values joined by spaces and no separator after the
     * last line, so loadModelFile splits it back into 28 lines of four numbers.
     */
    public void saveParas() {
        final StringBuilder paraBuilder = new StringBuilder(16);
        for (int i = 0; i < DEFAULT_MODEL_SIZE; i++) {
            for (int j = 0; j < 4; j++) {
                paraBuilder.append(keyParas[i][j]);
                if (j != 4 - 1) {
                    paraBuilder.append(" ");
                }
            }
            if (i != DEFAULT_MODEL_SIZE - 1) {
                paraBuilder.append(System.getProperty("line.separator"));
            }
        }
        String fileName = "";
        if (screenId == 665) {
            fileName = "para_2k.txt";
        } else if (screenId == 498) {
            fileName = "para_1080p.txt";
        }
        FileUtil.writeFileUnderDataDir(ChocolateApp.getInstance(), fileName, paraBuilder.toString());
    }

    /**
     * Only the key's x deviation is adapted; the means and the y deviation stay fixed. Key ids
     * outside 0 to 27 are ignored.
     */
    public void updateKeyModel(int absoluteX, char key) {
        // id: key - 'a'
        int keyId = key - 'a';
        if (keyId < 0 || keyId >= DEFAULT_MODEL_SIZE) {
            return;
        }

        double u1 = keyParas[keyId][0];
        double d1 = keyParas[keyId][2];
        // Running mean of the squared x offset, giving the new tap weight 1/1001. With d1 = 30 and
        // absoluteX - u1 = 60, (1000 * 900 + 3600) / 1001 ≈ 902.7, so the new deviation is about
        // 30.045, and one tap barely moves the spread.
        double newd1 = Math.sqrt((1000.0F * Math.pow(d1, 2) +
                Math.pow(absoluteX - u1, 2)) / 1001.0F);
        keyParas[keyId][2] = newd1;
    }

    /**
     * Rebuilds the shared instance, and so reloads keyParas from file, when none exists or the id
     * differs. The id is stored before construction because loadModelFile and resetToDefaultParas
     * read it.
     */
    public static TouchModelService getInstance(int givenScreenId) {
        if (instance == null || givenScreenId != screenId) {
            screenId = givenScreenId;
            instance = new TouchModelService();
        }
        return instance;
    }

    /**
     * Normal probability density of x for mean u and standard deviation d.
     */
    private double gaussian(double x, double u, double d) {
        double frac = Math.pow((x - u), 2) / 2 / d / d;
        return Math.exp(-frac) / (d * Math.sqrt(6.283185307179586));
    }

    /**
     * key: index of the key in the model, 0 for 'a'
     */
    private double keyProbability(int key, int x, int y) {
        // Product of the x and y densities, treating the two axes as independent.
        double resultX = 1;
        resultX *= gaussian(x, keyParas[key][0], keyParas[key][2]);
        resultX *= gaussian(y, keyParas[key][1], keyParas[key][3]);
        return resultX;
    }

    private static List<Map.Entry<Character, Double>> sortByProbability(Map<Character, Double> map) {
        List<Map.Entry<Character, Double>> list = new ArrayList<>(map.entrySet());
        // Sorts descending by value, so index 0 is the most probable key; a null entry compares as
        // equal.
        Collections.sort(list, new Comparator<Map.Entry<Character, Double>>() {
            @Override
            public int compare(Map.Entry<Character, Double> obj, Map.Entry<Character, Double> o2) {
                if (obj == null || o2 == null) {
                    Logger.logInfo(TAG, "sortMapByDoubleValue obj or o2 is null.");
                    return 0;
                }
                return Double.compare(o2.getValue(), obj.getValue());
            }
        });
        return list;
    }

    /**
     * Only the selector "a-z" is handled; null or any other string yields an empty result.
     */
    public String computeProbChars(String str, int x, int y) {
        if (str == null) {
            Logger.logInfo(TAG, "getProbChars str is null.");
            return "";
        }
        if (str.equals("a-z")) {
            Map<Character, Double> map = new HashMap<>(16);
            for (int k = 0; k < DEFAULT_MODEL_SIZE; k++) {
                final double prob = keyProbability(k, x, y);
                map.put((char) (k + 'a'), prob);
            }
            List<Map.Entry<Character, Double>> list = sortByProbability(map);//sort
            StringBuilder outputString = new StringBuilder(16);

            // Output is "c:prob" entries joined by '#', most probable first.
            double maxProb = list.get(0).getValue();
            char firstChar = ' ';
            for (int index = 0; index < DEFAULT_MODEL_SIZE; index++) {// at most eight candidates
                char character;
                Map.Entry<Character, Double> mcandi = list.get(index);
                // The loop stops at the first candidate more than 1e10 times less likely than the
                // top one, or at list position 8. Positions skipped as non-neighbours still count
                // toward the eight. Example: a top value of 1e-5 and a next value of 1e-6 give a
                // ratio of 10, so the second key is kept if it neighbours the first. A zero
                // probability gives an infinite ratio when the top value is positive.
                if (maxProb / mcandi.getValue() > 10000000000.0 || index >= 8) { // 8, 1e10
                    break;
                }
                character = mcandi.getKey();
                if (index == 0) {
                    firstChar = character;
                } else if (!DeletedStringSortUtil.getInstance().isNeighborKey(firstChar, character)) {
                    continue;
                }
                outputString.append(character);
                outputString.append(":");
                outputString.append(mcandi.getValue());
                outputString.append("#");
            }
            String res = outputString.toString();
            // Drops the separator left after the last candidate.
            if (res.endsWith("#")) {
                res = res.substring(0, res.length() - 1);
            }

            return res;
        }
        return "";
    }

}
