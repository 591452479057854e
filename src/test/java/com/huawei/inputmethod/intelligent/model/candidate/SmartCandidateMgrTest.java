/*
 * Checks which query words smart input offers for a chat message, and where their answers come
 * from: the NLU service, the user profile, calendar, trips and contacts providers, and the pinyin
 * keyboard. The words helper wraps one message in a DialogText, runs a SmartCandidateRunnable off
 * the main thread with an Answers collector, and returns the first batch of words, while offered
 * reduces them to their text. Providers are registered under their authorities inside each test,
 * and permissions are granted midway, so each test shows the answer both before and after the data
 * or permission is present. The last two tests go through ImeHost to press keys and read the bar.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputType;

import com.android.contacts.standin.ContactsStandInProvider;
import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.SmartHost;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.presenter.SmartCandidateRunnable;
import com.huawei.pengine.standin.UserProfileStandInProvider;
import com.huawei.provider.standin.TableStandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The dialogue goes through NluWrapper to the NLU service; the first intention with a handler gives query words. */
@RunWith(RobolectricTestRunner.class)
public class SmartCandidateMgrTest {
    @Before
    public void setUp() {
        // Every message here is classified through the NLU service, so agreement and the NLU
        // install must be in place before each test.
        SmartHost.agreeAndInstallNlu();
    }

    /** Words offered for the last message of a chat, as the candidate task asks for them. */
    private static List<CandidateWord> words(String message) throws Exception {
        DialogText text = new DialogText();
        // The chat holds a single dialogue built from the message, so the message is also the last
        // one of the chat.
        text.setDialogues(new ArrayList<>(Collections.singletonList(SmartHost.dialogue(message))));
        SmartHost.Answers answers = new SmartHost.Answers();
        SmartHost.offMain(new SmartCandidateRunnable(new ImeInfo(), text, answers));
        // answers.next() takes the first response the runnable produced; a null word list becomes
        // an empty list so callers can compare with emptyList or iterate without a null check.
        List<CandidateWord> got = answers.words(answers.next());
        return got == null ? Collections.<CandidateWord>emptyList() : got;
    }

    private static List<String> offered(String message) throws Exception {
        List<String> texts = new ArrayList<>();
        for (CandidateWord word : words(message)) {
            // String.valueOf turns a null content into the text "null" instead of throwing.
            texts.add(String.valueOf(word.getContent()));
        }
        return texts;
    }

    @Test
    public void dinnerInvitationOffersRestaurantQueryCarryingItsIntention() throws Exception {
        List<CandidateWord> words = words("今晚一起吃饭吧");
        assertEquals("附近的美食", String.valueOf(words.get(0).getContent()));
        // The first word also carries its intention, "queryDelicacy", and the same name is
        // recorded among SmartCandidateCache's recent words.
        assertEquals("queryDelicacy", words.get(0).getIntention().getName());
        assertTrue(SmartCandidateCache.getRecentWords().contains("queryDelicacy"));
    }

    @Test
    public void weatherQueryNamesTheAskedDayAndPlace() throws Exception {
        // One word combines the day and the place asked about into a single query, "明天北京市天气".
        assertEquals(Collections.singletonList("明天北京市天气"), offered("明天去北京市玩，天气怎么样"));
    }

    /** Home address and phone number come from the user-profile app; without a profile value nothing is offered. */
    @Test
    public void profileQuestionsAreAnsweredFromTheUserProfile() throws Exception {
        Robolectric.buildContentProvider(UserProfileStandInProvider.class).create(UserProfileStandInProvider.AUTHORITY);
        // The profile provider is registered but holds no phone value yet, so the question gets no
        // words.
        assertEquals(Collections.emptyList(), offered("你的电话是多少"));
        ContentValues phone = new ContentValues();
        phone.put("value", "13812345678");
        // Profile values are inserted one key per path, the key being the last segment such as
        // /CellphoneNumber; the question after it is worded differently from the first and still
        // finds the number.
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://" + UserProfileStandInProvider.AUTHORITY + "/CellphoneNumber"), phone);
        assertTrue(offered("你的手机号码多少").contains("13812345678"));
        ContentValues home = new ContentValues();
        home.put("value", "北京市朝阳区建国路88号");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://" + UserProfileStandInProvider.AUTHORITY + "/HomeAddress"), home);
        assertTrue(offered("你家住哪").contains("北京市朝阳区建国路88号"));
    }

    /** "Free tomorrow? Nice weather": the schedule (first intention) answers from the calendar and trips, not the weather. */
    @Test
    public void firstIntentionWinsAndScheduleComesFromCalendarAndTrips() throws Exception {
        // The trips table is served under com.huawei.provider.intelligent and the calendar under
        // its own authority; both are registered before the first question.
        Robolectric.buildContentProvider(TableStandInProvider.class).create("com.huawei.provider.intelligent");
        Robolectric.buildContentProvider(TableStandInProvider.class).create(CalendarContract.AUTHORITY);
        // With both providers empty, the schedule answer says tomorrow has no plans, and the
        // weather half of the message yields no word.
        assertEquals(Collections.singletonList("明天没有行程安排"), offered("明天有空吗？天气不错"));
        Calendar noon = Calendar.getInstance();
        // Tomorrow at hour 12 local time; the event below lasts 3600000 ms, one hour, and the trip
        // two hours.
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long tomorrowNoon = noon.getTimeInMillis();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, "开会");
        event.put(CalendarContract.Events.DTSTART, tomorrowNoon);
        event.put(CalendarContract.Events.DTEND, tomorrowNoon + 3600000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        // The event is stored but READ_CALENDAR is not granted yet, so the answer is still that
        // tomorrow has no plans.
        assertEquals(Collections.singletonList("明天没有行程安排"), offered("明天有空吗？天气真好"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Once the calendar may be read, the same question reports that tomorrow has plans.
        assertEquals(Collections.singletonList("明天有行程安排"), offered("明天有空吗？天气晴朗"));
        ContentValues trip = new ContentValues();
        // A flight from 北京 to 上海 starting tomorrow at noon; with it the answer becomes two words,
        // the departure to 上海 and the return from it.
        trip.put("trip_begin_time", tomorrowNoon);
        trip.put("trip_end_time", tomorrowNoon + 2 * 3600000L);
        trip.put("trip_begin_place", "北京");
        trip.put("trip_end_place", "上海");
        trip.put("type", "flight");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.huawei.provider.intelligent/intelligent"), trip);
        assertEquals(Arrays.asList("明天要去上海", "明天从上海回来"), offered("明天有空吗？天气很好"));
    }

    /** "What is Zhang San's number": the contact of that name is offered once contacts may be read. */
    @Test
    public void contactQuestionIsAnsweredFromContacts() throws Exception {
        Robolectric.buildContentProvider(ContactsStandInProvider.class).create(ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "张三");
        ContentValues phone = new ContentValues();
        // The phone row is tied to the raw contact by the id parsed from the URI its insert
        // returned.
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, contact)));
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "13912345678");
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        // Without READ_CONTACTS the question gets no words at all, not even the contact's name.
        assertEquals(Collections.emptyList(), words("张三的电话是多少"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("张三", String.valueOf(words("张三的电话是多少").get(0).getContent()));
    }

    /** The words on the bar once {@code pinyin} is typed on the pinyin keyboard. */
    private static List<String> typed(ImeHost host, String pinyin) {
        // One touch per character of the pinyin, in order; the bar is read only after the last
        // key.
        for (char key : pinyin.toCharArray()) {
            host.touch(key);
        }
        return host.candidates();
    }

    /** A word of the chat the user left (not the one now on screen) goes into the temporary dictionary as smart input
     * runs, and is offered for its pinyin, for which the pinyin dictionary alone offers other words. */
    @Test
    public void wordOfTheLeftChatIsOfferedForItsPinyin() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        host.touch(ImeHost.codeOf("lang"));
        // Before any chat is shown, the pinyin dictionary alone does not offer 海南 for "hainan", so
        // a later offer can only come from the chat.
        assertFalse(typed(host, "hainan").contains("海南"));
        // The message naming 海南 is shown first and "好的" after it, so the word must come from the
        // chat that was left, not from the one now on screen.
        SmartHost.chatShows("下周我去海南出差");
        SmartHost.chatShows("好的");
        // the first starts of the input bind the ContentSensor app; a later one asks it for the last task's texts
        List<String> offered = null;
        // Tries up to six fresh input starts and stops as soon as 海南 appears; the loop always runs
        // at least once, so offered is never null at the assertion.
        for (int i = 0; i < 6 && (offered == null || !offered.contains("海南")); i++) {
            offered = typed(ImeHost.start(InputType.TYPE_CLASS_TEXT), "hainan");
        }
        assertTrue(offered.toString(), offered.contains("海南"));
    }

    /** After a chat naming a flight and a film, the verb typed before either offers it: 看 the film, 坐 the flight. */
    @Test
    public void typedVerbOffersTheFilmOrFlightOfTheChat() throws Exception {
        SmartHost.chatShows("我坐CA1234航班，晚上去看《流浪地球》");
        // The layout is set after the chat is shown and before the input starts.
        KeyboardStatePref.getInstance().setKeyboardLayout(285282560); // pinyin: the chat is read on it
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        host.startInputViewAgain();
        // touchWord gets the bar position of the verb, found with indexOf after typing its pinyin.
        host.touchWord(typed(host, "kan").indexOf("看"));
        // After 看 is picked, the film title from the chat comes first, without the book-title
        // marks it had in the message.
        assertEquals("流浪地球", host.candidates().get(0));
        host.touchWord(typed(host, "zuo").indexOf("坐"));
        assertEquals("CA1234", host.candidates().get(0));
    }
}
