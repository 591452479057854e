/*
 * Detects an arithmetic question at the end of the typed text, such as "3加5乘2等于多少？", evaluates it
 * and offers "expression=result", here "3+5*2=13", as a candidate. getCandidates chooses the text
 * (the origin text, or the last cached dialogue when that is empty) and keeps its last line.
 * extractExpression then cuts off the ending phrase, and normalizeOperators turns operator words
 * into symbols. addCalcCandidate tokenizes the result, converts infix to postfix with a
 * sentinel-based operator stack, evaluates it with BigDecimal, and lets getValidResult bound and
 * round the result. Any failing step makes getCandidates return false without touching the list.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 计算器候选
 * 
 */
public class ComputerCandidate implements ICandidate {
    // 计算的结尾符以及结果分割符号匹配模式
    private static final Pattern ENDING_PATTERN = Pattern
            .compile("(?:(?:等于|[总一]?共是?|的值是?)(?:多少)?|=)[\\?？]?$");

    //计算的数值匹配模式
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(?:(?<=[\\+\\-\\*/(])-|^-)?"
            + "\\d+(?:\\.\\d+)?");

    // 计算结果的数字小数点部分
    private static final Pattern RESULT_NUMBER_PATTERN = Pattern.compile("(-?\\d{1,6}(?:\\.\\d{1,3})?)");

    // 常规计算字符，包括加减乘除以及平方，立方符号匹配模式
    private static final Pattern OPERATOR_PATTERN = Pattern.compile("\\+|\\-|\\*|/|²|³");

    /**
     * Maps each operator symbol to the regex of the Chinese words that normalizeOperators replaces
     * with it.
     */
    private static final Map<String, String> OPERATOR_WORD_MAP = new HashMap<String, String>(6);

    // 符号的优先级描述
    private static final Map<String, Integer> PRIORITY_MAP = new HashMap<String, Integer>(8);

    static {
        OPERATOR_WORD_MAP.put("+", "加上?");
        OPERATOR_WORD_MAP.put("-", "减去?");
        OPERATOR_WORD_MAP.put("*", "乘[以上]?");
        OPERATOR_WORD_MAP.put("/", "除[以去]?");
        OPERATOR_WORD_MAP.put("²", "的平方");
        OPERATOR_WORD_MAP.put("³", "的(?:立|三次)方");

        // "#" is the bottom sentinel and "(" ranks below every operator, so operators inside
        // parentheses stop popping at it. "²" and "³" bind tightest: 2*3² gives postfix 2 3 ² *
        // and so 18.
        PRIORITY_MAP.put("#", 0);
        PRIORITY_MAP.put("(", 1);
        PRIORITY_MAP.put("+", 2);
        PRIORITY_MAP.put("-", 2);
        PRIORITY_MAP.put("*", 3);
        PRIORITY_MAP.put("/", 3);
        PRIORITY_MAP.put("²", 4);
        PRIORITY_MAP.put("³", 4);
    }

    // 整个计算表达式的匹配模式
    private static Pattern expressionPattern = Pattern
            .compile(String.format(Locale.ENGLISH, "(?:(?:[-().\\d²³]|%s|%s)++(?:%s|%s|%s|%s|[\\+\\-\\*/])?)++",
                    "的平方", "的(?:立|三次)方", "加上?", "减去?", "乘[以上]?", "除[以去]?"));

    /**
     * 表达式中的运算数或运算符
     * 
     */
    private static class MathElem {
        /**
         * Stays -1 for numbers and for characters missing from PRIORITY_MAP, such as "."; such an
         * operator pops everything above the sentinel, because every priority is >= -1.
         */
        private int priority = -1;

        private String value;

        // 1 is number, 2 is operator
        private int type;

        private MathElem(String value, int type) {
            this.value = value;
            this.type = type;
            // Only operators look up a priority; numbers keep -1.
            if (type == 2) {
                Integer intVal = PRIORITY_MAP.get(value);
                if (null != intVal) {
                    priority = intVal.intValue();
                }
            }
        }

        public int getPriority() {
            return priority;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Applies each word regex in turn to the whole string, so "3加上5的平方" becomes "3+5²"; in each
     * entry the map key is the symbol and the map value is the regex.
     */
    private String normalizeOperators(String expression) {
        String replacement = expression;
        for (Map.Entry<String, String> entry : OPERATOR_WORD_MAP.entrySet()) {
            String value = entry.getKey();
            String key = entry.getValue();
            replacement = replacement.replaceAll(key, value);
        }
        return replacement;
    }

    /**
     * Returns null when there is no ending phrase, "" when the text before it is not a pure
     * expression, and that text otherwise; "（1+2）*3等于" yields "(1+2)*3". Spaces are removed and
     * full-width parentheses converted first, so both patterns see ASCII brackets.
     */
    private String extractExpression(String lastWords) {
        String words = lastWords.replaceAll(" ", "").replaceAll("（", "(").replaceAll("）", ")");
        Matcher matcher = ENDING_PATTERN.matcher(words);
        if (!matcher.find()) {
            Logger.logInfo("ComputerCandidate","not satisfied the calculate pattern ends, return.");
            return null;
        }
        String expression = words.substring(0, matcher.start());
        // The whole prefix must match, so a word before the numbers, as in "我买了3加5等于", fails; the
        // caller treats "" like null.
        if (null != expressionPattern && !expressionPattern.matcher(expression).matches()) {
            Logger.logInfo("ComputerCandidate","not satisfied the calculate pattern, return.");
            return "";
        }

        return expression;
    }

    /**
     * Returns null for magnitudes of one million or more. Otherwise it takes the first number in
     * the text, with up to six integer and three fraction digits, and rounds a fraction half-up to
     * two places. For example, 10/3 gives "3.3333333333", which is cut to "3.333" and then becomes
     * "3.33".
     */
    private String getValidResult(String result) {
        String validResult = null;
        
        try {
            double minValue = 1000000; // 结果边界值100万
            // Both bounds are inclusive, so exactly 1000000 is rejected; a non-numeric string
            // skips this check and is judged by the pattern below.
            if (Double.compare(Double.parseDouble(result), minValue) >= 0
                    || Double.compare(Double.parseDouble(result), -minValue) <= 0) {
                Logger.logInfo("ComputerCandidate","result is greater than MAX_VALUE or less than MIN_VALUE.");
                return null;
            }
        } catch(NumberFormatException e) {
            Logger.logError("ComputerCandidate","getValidResult number format exception: " + e.getMessage());
        }

        // 只取100万以内计算值
        Matcher matcherResult = RESULT_NUMBER_PATTERN.matcher(result);
        // 该结果不是数字不提供预览值
        if (matcherResult.find()) {
            validResult = matcherResult.group(1);
            // 计算结果只精确到2位小数
            if (validResult.contains(".")) {
                // Whole numbers such as "13" stay unscaled, while "3.0" from 1.5*2 becomes "3.00".
                BigDecimal bigDecimal = new BigDecimal(validResult);
                BigDecimal scaleDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

                validResult = String.valueOf(scaleDecimal);
            }
        } else {
            Logger.logDebug("ComputerCandidate","not a valid digit: " + result);
        }
        return validResult;
    }

    private boolean containsOperator(String expression) {
        Matcher opMatcher = OPERATOR_PATTERN.matcher(expression);
        return opMatcher.find();
    }

    /**
     * Returns 0 for unparsable text, and the division case then treats it as a zero divisor.
     */
    private double parseDoubleSafe(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            Logger.logError("ComputerCandidate","parseDouble: NumberFormatException.");
        }
        return 0;
    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateList,
            DefaultCandidateMgr.DefaultCandidateListener defaultCandidateMgrListener) {
        if (null == imeInfo) {
            return false;
        }
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }
        // The origin text wins; the last cached dialogue is used only when the origin is empty and
        // smart candidates are allowed.
        String lastWords = imeInfo.getOriginText();
        if (TextUtils.isEmpty(lastWords)) {
            if (!imeInfo.isSmartCandidateAllowed()) {
                return false;
            }
            DialogText.Dialogue lastDialogue = SmartCandidateCache.getLastDialogue();
            if (null == lastDialogue || TextUtils.isEmpty(lastDialogue.getTxt())) {
                return false;
            }
            lastWords = lastDialogue.getTxt();
        }

        // 取出origin text最后一行
        lastWords = TextUtil.substringAfterLastLineBreak(lastWords);
        if (TextUtils.isEmpty(lastWords)) {
            Logger.logDebug("ComputerCandidate","getCandidates origin text last line is empty.");
            return false;
        }

        // 最多取文本的50个字符查找匹配
        String lastChars = TextUtil.lastChars(lastWords, 50);

        String expression = extractExpression(lastChars);
        // Catches both the null (no ending phrase) and the "" (invalid expression) that
        // extractExpression returns.
        if (TextUtils.isEmpty(expression)) {
            Logger.logDebug("ComputerCandidate","getCandidates expression is empty.");
            return false;
        }

        // 对文本进行格式处理
        String formatExpression = normalizeOperators(expression);

        // 算式中必须包含相应的运算。
        if (!containsOperator(formatExpression)) {
            // Reached for a bare number such as "42等于": it matches the expression pattern but
            // holds no operator, so it would only echo itself.
            Logger.logInfo("ComputerCandidate","getCandidates expression after format is invalid.");
            return false;
        }
        return addCalcCandidate(candidateList, formatExpression);
    }

    private String evaluateTokens(List<MathElem> mathElementList) {
        // 中缀表达式转后缀表达式
        List<MathElem> mathElemList = toSuffixExpression(mathElementList);
        if (Tools.isEmptyList(mathElemList)) {
            Logger.logError("ComputerCandidate","suffix expression is empty, perhaps is not a valid math expression.");
            return null;
        }
        return calculateSuffix(mathElemList);
    }

    /**
     * Numbers go straight to the output and "(" is always pushed. ")" pops into the output until
     * its "(", and returns null if it reaches "#" first. Any other operator first pops every
     * stacked operator of equal or higher priority, which makes + - * / left-associative: 8-3-2
     * gives 8 3 - 2 - and so 3.
     */
    private List<MathElem> toSuffixExpression(List<MathElem> mathElementList) {
        List<MathElem> mathElemList = new ArrayList<MathElem>(10);
        Stack<MathElem> mathElemStack = new Stack<MathElem>();
        // With the sentinel at the bottom, size 1 means no pending operator, and the ")" loop
        // finds a missing "(" instead of emptying the stack.
        mathElemStack.push(new MathElem("#", 2));
        for (MathElem mathElem : mathElementList) {
            // 运算数，直接放入列表
            if (mathElem.getType() == 1) {
                mathElemList.add(mathElem);
                continue;
            }
            // 遇到运算符，分以下三种情况考虑
            if (mathElemStack.size() == 1 || mathElem.getValue().equals("(")) {
                mathElemStack.push(mathElem);
            } else if (mathElem.getValue().equals(")")) {
                while (true) {
                    MathElem tMathElem = mathElemStack.pop();
                    if (tMathElem.getValue().equals("(")) {
                        break;
                    }

                    if (tMathElem.getValue().equals("#")) {
                        Logger.logError("ComputerCandidate","lack '(' to match ')'");
                        return null;
                    }
                    mathElemList.add(tMathElem);
                }
            } else {
                while (true) {
                    // "(" at priority 1 stops this popping, so 2*(3+4) gives 2 3 4 + * and so 14.
                    if (mathElemStack.size() > 1 && mathElemStack.peek().getPriority() >= 
                            mathElem.getPriority()) {
                        mathElemList.add(mathElemStack.pop());
                    } else {
                        mathElemStack.push(mathElem);
                        break;
                    }
                }
            }
        }

        // Flushes what remains above the sentinel; an unclosed "(" lands in the output here and
        // later hits the default case in applyOperator.
        while (mathElemStack.size() > 1) {
            mathElemList.add(mathElemStack.pop());
        }

        return mathElemList;
    }

    /**
     * The candidate text is the expression plus "=" plus the result, and the expression with "="
     * is its source tag. It returns true and reports seed 209 even when candidateList is null,
     * because only the add is guarded.
     */
    private boolean addCalcCandidate(List<CandidateWord> candidateList, String formatExpression) {
        List<MathElem> mathElementList = tokenize(formatExpression);
        String evaluatedResult = evaluateTokens(mathElementList);
        if (TextUtils.isEmpty(evaluatedResult)) {
            Logger.logInfo("ComputerCandidate","getCandidates calc result is empty.");
            return false;
        }
        String result = getValidResult(evaluatedResult);
        if (TextUtils.isEmpty(result)) {
            Logger.logInfo("ComputerCandidate","getCandidates valid result is empty.");
            return false;
        }
        String words = formatExpression + "=";
        CandidateWord candidate = new CandidateWord(words + result, 7);
        candidate.setSourceTag(words);
        candidate.setMatchLength(210);
        if (candidateList != null) {
            candidateList.add(candidate);
        }
        SeedUtil.reportSeed(209);

        return true;
    }

    /**
     * Every character between numeric matches becomes a one-character operator element, so
     * "(1+2)*-3" gives (, 1, +, 2, ), *, -3. A "-" is read as a sign only at the start or after +
     * - * / or "(".
     */
    private List<MathElem> tokenize(String formatExpression) {
        List<MathElem> mathElemList = new ArrayList<MathElem>(10);

        Matcher matcher = NUMBER_PATTERN.matcher(formatExpression);
        int position = 0;
        while (matcher.find()) {

            addCharElements(position, matcher.start(), formatExpression, mathElemList);
            position = matcher.end();
            mathElemList.add(new MathElem(matcher.group(), 1));
        }
        addCharElements(position, formatExpression.length(), formatExpression, mathElemList);
        return mathElemList;
    }

    private void addCharElements(int startIndex, int endIndex, String formatExpression, List<MathElem> mathElemList) {
        for (int index = startIndex; index < endIndex; index++) {
            char c = formatExpression.charAt(index);
            mathElemList.add(new MathElem(String.valueOf(c), 2));
        }
    }

    /**
     * Each operator replaces its operands on the stack with one result. Postfix 3 * (from "3*")
     * lacks an operand, raises EmptyStackException and yields null. "(2)(3)+1" leaves 2 and 4 on
     * the stack, which also yields null.
     */
    private String calculateSuffix(List<MathElem> mathElemList) {
        Stack<MathElem> mathElemStack = new Stack<MathElem>();
        for (MathElem mathElem : mathElemList) {
            if (mathElem.getType() == 1) {
                mathElemStack.push(mathElem);
                continue;
            }

            // 如果为运算符，则计算此运算符并将结果存入栈中
            MathElem calcValue = null;
            try {
                calcValue = applyOperator(mathElemStack, mathElem);
            } catch (EmptyStackException e) {
                Logger.logError("ComputerCandidate","caculateSuffix EmptyStackException");
                return null;
            } catch (NumberFormatException e) {
                Logger.logError("ComputerCandidate","caculateSuffix NumberFormatException");
                return null;
            }

            if (null == calcValue) {
                return null;
            }
            mathElemStack.push(calcValue);
        }

        // 后缀表达式计算完毕，最后栈内元素中仅剩计算结果
        if (mathElemStack.size() != 1) {
            Logger.logError("ComputerCandidate","caculateSuffix operands left on stack");
            return null;
        }
        return mathElemStack.pop().getValue();
    }

    // 计算后缀表达式中的每一个元素，如果出现异常，则返回空
    private MathElem applyOperator(Stack<MathElem> mathElemStack, MathElem mathElem) {
        BigDecimal bigDecimal = null;
        String operator = mathElem.getValue();
        switch (operator) {
        case "+":
            bigDecimal = new BigDecimal(mathElemStack.pop().getValue())
                    .add(new BigDecimal(mathElemStack.pop().getValue()));
            break;

        case "-":
            BigDecimal subtractor = new BigDecimal(mathElemStack.pop().getValue());
            bigDecimal = new BigDecimal(mathElemStack.pop().getValue()).subtract(subtractor);
            break;

        case "*":
            bigDecimal = new BigDecimal(mathElemStack.pop().getValue())
                    .multiply(new BigDecimal(mathElemStack.pop().getValue()));
            break;

        case "/":
            String divisor = mathElemStack.pop().getValue();
            if (parseDoubleSafe(divisor) == 0) {
                Logger.logDebug("ComputerCandidate","The divisor can't be 0.");
                return null;
            }
            BigDecimal divisorValue = new BigDecimal(divisor);
            BigDecimal dividendValue = new BigDecimal(mathElemStack.pop().getValue());
            // Keeps 10 decimal places, half-up, so 10/4 gives "2.5000000000", which getValidResult
            // later rounds.
            bigDecimal = dividendValue.divide(divisorValue, 10, BigDecimal.ROUND_HALF_UP);
            break;

        case "²":
            bigDecimal = new BigDecimal(mathElemStack.pop().getValue()).pow(2);
            break;

        case "³":
            bigDecimal = new BigDecimal(mathElemStack.pop().getValue()).pow(3);
            break;
        // Reached by an unclosed "(" or a stray "." in the postfix list, which ends the evaluation
        // with null.
        default:
            Logger.logDebug("ComputerCandidate","calculateValue(), unknown math element: " + mathElem.getValue());
            return null;
        }
        return new MathElem(String.valueOf(bigDecimal), 1);
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {
    }

    /**
     * Calculator candidates neither consume a word nor react to selection.
     */
    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean onSelect(CandidateWord candidateWord) {
        return false;
    }
}
