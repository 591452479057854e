/*
 * Checks what happens when a query word offered for a chat message is picked: the presenter runs
 * the intention's query and delivers the answer to a view that forwards it to the shown collector.
 * pick obtains the first offered word through a SmartCandidateRunnable, hands it to
 * queryCandidateWords and returns the next answer the view received. setUp agrees to smart input,
 * installs the NLU service and routes requests to the IME server, whose address is kept to check
 * the link a restaurant word carries. Location permission, location mode and network state are
 * varied to reach each response code, and the GeocoderStandIn shadow answers geocoder lookups.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.InputType;

import com.huawei.inputmethod.intelligent.standin.GeocoderStandIn;
import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.SmartHost;
import com.huawei.inputmethod.intelligent.activity.PermissionsActivity;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordContract;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.ResponseCode;
import com.huawei.inputmethod.intelligent.presenter.SmartCandidateRunnable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A pick on an intention candidate runs its query; restaurants, movies, TV and weather come from the IME server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class IntentionQueryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every response the presenter's view receives; each pick reads the next one, so
     * responses are consumed in the order they arrive.
     */
    private final SmartHost.Answers shown = new SmartHost.Answers();
    /**
     * Only onCandidateWordsResponse is forwarded, without source and hot; updates of the bar are
     * ignored.
     */
    private final CandidateWordPresenter presenter = new CandidateWordPresenter(new CandidateWordContract.ICandidateWordView() {
        @Override
        public void onCandidateWordsResponse(ResponseCode code, CandidateState state, int source, boolean hot,
                List<CandidateWord> words) {
            shown.onCandidateWordsResponse(code, state, words);
        }

        @Override
        public void onCandidateWordsUpdated(ImeInfo info, CandidateState state, int button, List<CandidateWord> words) {
        }
    });
    /**
     * Base address returned by routeToImeServer in setUp; the expected restaurant link is built
     * from it.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        SmartHost.agreeAndInstallNlu();
        server = SmartHost.routeToImeServer();
    }

    /** The query word offered for the last message, then what its pick shows: [code, words]. */
    private Object[] pick(String message) throws Exception {
        // The message is offered exactly as in SmartCandidateMgrTest's words helper, as the last
        // and only dialogue of a chat.
        DialogText text = new DialogText();
        text.setDialogues(new ArrayList<>(Collections.singletonList(SmartHost.dialogue(message))));
        SmartHost.Answers offered = new SmartHost.Answers();
        SmartHost.offMain(new SmartCandidateRunnable(new ImeInfo(), text, offered));
        // Picks the first offered word; a message that gets no word makes this line fail instead
        // of returning an answer.
        presenter.queryCandidateWords(offered.words(offered.next()).get(0));
        // The code is at index 0 of the returned array, and its words are read with
        // Answers.wordsOf.
        return shown.next();
    }

    private static List<String> names(Object[] answer) {
        List<String> names = new ArrayList<>();
        for (CandidateWord word : SmartHost.Answers.wordsOf(answer)) {
            names.add(String.valueOf(word.getContent()));
        }
        return names;
    }

    private void allowLocation() {
        // Both location permissions are granted and location mode is set to high accuracy, since
        // the permission test reaches a separate response code for each missing condition.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** Dinner: the pick locates the phone and shows the restaurants the server finds near it, with its link; at a
     * named place, those of the city the geocoder names for the phone, the place's first. */
    @Test
    public void dinnerPickShowsRestaurantsNearThePhoneOrInItsCity() throws Exception {
        SmartHost.freshLocation();
        // The phone's coordinates reappear in the link of the first restaurant:
        // /cafe?lat=39.914&lon=116.405.
        SmartHost.placePhone(39.914, 116.405);
        Object[] answer = pick("晚上一起吃饭吧");
        assertEquals(ResponseCode.SUCCESS, answer[0]);
        assertEquals(Arrays.asList("东来顺饭庄", "四季民福烤鸭店", "都一处烧麦"), names(answer));
        assertEquals(server + "/cafe?lat=39.914&lon=116.405", SmartHost.Answers.wordsOf(answer).get(0).getLabel());
        // At the named street the list follows the geocoder's city with the place's restaurant
        // first, and a fourth restaurant appears.
        assertEquals(Arrays.asList("四季民福烤鸭店", "东来顺饭庄", "都一处烧麦", "很久以前羊肉串"),
                names(pick("晚上去王府井大街吃饭吧")));
    }

    /** Before asking, the pick needs the location permission (asked for on the permission page), location on and a network. */
    @Test
    public void restaurantPickWaitsForPermissionLocationAndNetwork() throws Exception {
        // With no location permission the pick still answers SUCCESS but with no words, and the
        // permission page is started instead.
        Object[] answer = pick("中午一起吃饭吗");
        assertEquals(ResponseCode.SUCCESS, answer[0]);
        assertNull(answer[2]);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        allowLocation();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // Permission is granted but location mode is off, so the answer is LOCATION_OFF.
        assertEquals(ResponseCode.LOCATION_OFF, pick("晚上去吃饭吗")[0]);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Location is still off here, so getting NO_NETWORK rather than LOCATION_OFF shows the
        // network is checked before the location mode.
        assertEquals(ResponseCode.NO_NETWORK, pick("明天一起吃饭吧")[0]);
    }

    /** Movies and TV: the hot lists, or the works of the named director, most popular first. */
    @Test
    public void videoPicksShowHotListsOrThePersonsWorks() throws Exception {
        assertEquals(Arrays.asList("流浪地球", "满江红", "独行月球", "一秒钟"), names(pick("最近有什么好看的电影")));
        // Naming the director switches from the hot list to that person's works, most popular
        // first.
        assertEquals(Arrays.asList("满江红", "一秒钟"), names(pick("张艺谋导演的电影有哪些")));
        assertEquals(Arrays.asList("狂飙", "人世间", "山海情"), names(pick("最近有什么好看的电视剧")));
    }

    /** From the bar: the movie question in the chat offers the query; a touch on it brings the server's hot movies to
     * the bar instead of typing it, and a touched movie is typed. */
    @Test
    public void touchedIntentionCandidateBringsTheAnswersToTheBar() throws Exception {
        SmartHost.chatShows("最近有什么好看的电影");
        KeyboardStatePref.getInstance().setKeyboardLayout(285282560); // pinyin: the chat is read on it
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // the first start binds the ContentSensor app; the user taps the field again and the chat is read
        host.startInputViewAgain();
        List<String> bar = host.candidates();
        // touchWord returns whether a word was touched; the message is the bar's contents, shown
        // when the intention word is missing.
        assertTrue(bar.toString(), host.touchWord(bar.indexOf("热映电影")));
        // Waits until the bar differs from the list captured before the touch.
        host.awaitChange(bar);
        assertEquals(Arrays.asList("流浪地球", "满江红", "独行月球", "一秒钟"), host.candidates());
        // Touching the intention word types nothing; it only replaces the bar.
        assertEquals("", host.text());
        // Position 1 on the new bar is 满江红, which is then typed into the field.
        host.touchWord(1);
        assertEquals("满江红", host.text());
    }

    @Test
    public void weatherPickShowsTheForecastOfTheAskedPlace() throws Exception {
        // Location is granted and on before the weather pick.
        allowLocation();
        List<String> forecast = names(pick("明天去北京市玩，天气怎么样"));
        assertEquals(3, forecast.size());
        // Each forecast entry reads place, month and day, a weather word and a range whose ends
        // may be negative, e.g. "北京 5月1日 晴 -3~12℃".
        assertTrue(forecast.get(0), forecast.get(0).matches("北京 \\d+月\\d+日 \\S+ -?\\d+~-?\\d+℃"));
    }
}
