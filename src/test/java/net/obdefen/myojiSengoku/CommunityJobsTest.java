/*
 * Drives the community screens under Robolectric against the stub server. Players, stats and
 * comments are created through the same endpoints the app calls; then screens are started and
 * clicked, and their lists, dialogs and started intents are checked. The screens load through
 * AsyncTasks, so a @Before hook routes those tasks onto a counting pool. settle() then pumps the
 * main looper until that count is zero and the looper is idle; click and press call it after every
 * action, so assertions see finished loads. Dialog steps act on the latest alert dialog, so each
 * press applies to the dialog that was just opened.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.test.core.content.pm.PackageInfoBuilder;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** Rankings, the board, posting, the FAQ and how-to pages, sharing. */
public class CommunityJobsTest extends GameTest {

    /** The screens' AsyncTasks not yet done (they run on a pool that counts them). */
    static final AtomicInteger running = new AtomicInteger();

    /**
     * Runs before each test and replaces the AsyncTask executor, so every screen task both runs on
     * a real thread and is counted.
     */
    @Before
    public void countBackgroundTasks() {
        ExecutorService pool = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The count rises before the task is queued, so settle never sees zero while a task is
            // still waiting to start.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    // The decrement sits in finally, so a task that throws still lowers the count
                    // and settle does not wait until its time bound.
                    running.decrementAndGet();
                }
            });
        });
    }

    @Test
    public void rankingsListThePlayersInOrderWithPagingAndOwnPlace() {
        // The own player is registered and then uploaded with its own stats, so it is ranked among
        // the others.
        String own = registerPlayer("田中");
        upload(own, "田中", 40, 5, 3, 6, 12000, 1, 210, 0);
        String sato = player("佐藤", 50, 3, 5, 1, 9000, 2, 305, 0);
        player("鈴木", 30, 8, 0, 4, 20000, 0, 150, 0);
        // This player has the highest population but a non-zero clear date; it does not appear in
        // the population ranking and only the sanctuary tab lists it.
        player("高橋", 90, 20, 299, 9, 50000, 8, 999, 1700000000000L);
        // 100 filler players with population 1 bring the ranked villages to 103, which is more
        // than the 100 rows of one page.
        for (int i = 0; i < 100; i++) {
            player("村" + i, 1, 0, 0, 0, 0, 0, 0, 0);
        }
        MyojiSengokuData data = MyojiSengokuData.getInstance(app(), app().getAssets());

        RankingListActivity ranking = start(RankingListActivity.class);
        settle();
        // The title carries the own place: 40 villagers ranks second after 50.
        assertEquals("ランキング(村人数) (2位)", text(ranking, R.id.titleTextView));
        List<String> rows = rows(ranking);
        assertEquals(100, rows.size());
        assertEquals(Arrays.asList("1位 佐藤村 (佐藤の殿さん) 村人数50人", "2位 田中村 (テストさん) 村人数40人",
                "3位 鈴木村 (鈴木の殿さん) 村人数30人"), rows.subList(0, 3));
        // 2ページ目は101位から
        click(ranking, R.id.nextButton);
        // Page 2 begins at rank 101 and holds ranks 101 to 103; these are fillers 97 to 99, and
        // the tied fillers keep their upload order.
        assertEquals(Arrays.asList("101位 村97村 (村97の殿さん) 村人数1人", "102位 村98村 (村98の殿さん) 村人数1人",
                "103位 村99村 (村99の殿さん) 村人数1人"), rows(ranking));
        click(ranking, R.id.previousButton);
        assertEquals("1位 佐藤村 (佐藤の殿さん) 村人数50人", rows(ranking).get(0));

        // 行をタップするとその村の詳細
        ListView list = ranking.findViewById(R.id.listView);
        // Position 0 is the top row, the village ranked first.
        list.performItemClick(null, 0, 0);
        RankingListDetailActivity detail = next(ranking, RankingListDetailActivity.class);
        assertEquals(Arrays.asList("佐藤村", "村人数50", "官位 " + data.getByRank(5), "9,000稲", "村人の名字3家", "レアアイテム1",
                "制圧数2", "村人の満足度 : レベル3 5%", "佐藤村です", "佐藤家の詳細", "閉じる"),
                visibleTexts(detail.getWindow().getDecorView()));
        // The card's map page is requested with the server's USERID for that player.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(
                "https://game-server.example/myojiSengokuWeb/userMapsAndroid.htm?userId=" + StubServer.profile(sato).get("USERID") + "&q="));

        // タブごとの並びと自分の順位
        Object[][] tabs = {
                {R.id.tabMyojiKindsButton, "ランキング(村人の家) (2位)", "鈴木村 (鈴木の殿さん) 村人8家", "田中村 (テストさん) 村人5家"},
                {R.id.tabOfficialRankButton, "ランキング(官位) (2位)", "佐藤村 (佐藤の殿さん) 官位" + data.getByRank(5),
                        "田中村 (テストさん) 官位" + data.getByRank(3)},
                {R.id.tabItemCountsButton, "ランキング(レアアイテム) (1位)", "田中村 (テストさん) レアアイテム6", "鈴木村 (鈴木の殿さん) レアアイテム4"},
                {R.id.tabPointsButton, "ランキング(稲) (2位)", "鈴木村 (鈴木の殿さん) 20000稲", "田中村 (テストさん) 12000稲"},
                {R.id.tabAroundVillagesButton, "ランキング(制圧数) (2位)", "佐藤村 (佐藤の殿さん) 2村", "田中村 (テストさん) 1村"},
                {R.id.tabSatisfactionButton, "ランキング(満足度) (2位)", "佐藤村 (佐藤の殿さん) 村人の満足度 レベル3 : 5%",
                        "田中村 (テストさん) 村人の満足度 レベル2 : 10%"},
        };
        // Each tab sorts by its own stat and retitles with the own place; for example, the points
        // tab ranks 20000 above 12000, which puts the own village second.
        for (Object[] tab : tabs) {
            click(ranking, (Integer) tab[0]);
            assertEquals(tab[1], text(ranking, R.id.titleTextView));
            assertEquals(Arrays.asList("1位 " + tab[2], "2位 " + tab[3]), rows(ranking).subList(0, 2));
        }
        // 聖域: 明国を制圧した村だけ
        click(ranking, R.id.sanctuaryAroundVillagesButton);
        // Only the player with a clear date is listed, ranked by satisfaction.
        assertEquals(Arrays.asList("1位 高橋村 (高橋の殿さん) 村人の満足度 レベル9 : 99%"), rows(ranking));
    }

    @Test
    public void boardLoadsTheThreadAndPagesAndSearchesItsComments() {
        registerPlayer("田中");
        String sato = player("佐藤", 50, 3, 5, 1, 9000, 2, 305, 0);
        // 12 comments give 10 rows on page 1 (その12 down to その3) and 2 on page 2.
        for (int i = 1; i <= 12; i++) {
            comment(sato, "その" + i);
        }
        ThreadViewActivity board = start(ThreadViewActivity.class);
        settle();
        assertEquals("戦国村掲示板", text(board, R.id.threadNameTextView));
        assertTrue(text(board, R.id.threadCommentTextView).startsWith("戦国村を作ろうの掲示板です。"));
        assertEquals("戦国村掲示板(1ページ)", text(board, R.id.titleTextView));
        List<String> rows = rows(board);
        assertEquals(10, rows.size());
        // Each row shows the poster's nickname, the posting model, a timestamp and the text,
        // newest first.
        assertTrue(rows.get(0), rows.get(0).matches("投稿者:佐藤の殿\\(SO-01\\) 投稿日時:\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d その12"));
        assertTrue(rows.get(9).endsWith(" その3"));

        click(board, R.id.nextButton);
        assertEquals("戦国村掲示板(2ページ)", text(board, R.id.titleTextView));
        assertEquals(Arrays.asList("その2", "その1"), comments(board));
        click(board, R.id.nextButton);   // 10件に満たないページの先はない
        assertEquals("戦国村掲示板(2ページ)", text(board, R.id.titleTextView));
        click(board, R.id.previousButton);
        assertEquals("その12", comments(board).get(0));

        EditText search = board.findViewById(R.id.searchWordEditText);
        search.setText("その1");
        // The search runs from the keyboard's search action, not from a button. Substring matching
        // on その1 keeps 4 of the 12 comments.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(Arrays.asList("その12", "その11", "その10", "その1"), comments(board));
    }

    @Test
    public void ownCommentCanBeDeleted() {
        String own = registerPlayer("田中");
        String sato = player("佐藤", 50, 3, 5, 1, 9000, 2, 305, 0);
        comment(own, "消したい投稿");
        comment(sato, "佐藤の投稿");
        ThreadViewActivity board = start(ThreadViewActivity.class);
        settle();
        assertEquals(Arrays.asList("佐藤の投稿", "消したい投稿"), comments(board));

        ((ListView) board.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Row 1 is the own comment, because the newer comment of the other player is listed first;
        // tapping it asks to delete it.
        assertEquals("コメントを削除しますか？", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("削除完了しました", message());
        // The negative button closes the completion dialog, and the list then shows the reloaded
        // board.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("佐藤の投稿"), comments(board));
        // The server keeps only the other player's comment.
        assertEquals(1, StubServer.records("comments").size());
    }

    @Test
    public void anotherPlayersCommentOpensTheirVillageCard() {
        registerPlayer("田中");
        String sato = player("佐藤", 50, 3, 5, 1, 9000, 2, 305, 0);
        comment(sato, "佐藤の投稿");
        ThreadViewActivity board = start(ThreadViewActivity.class);
        settle();

        ((ListView) board.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Tapping another player's comment offers their village card instead of deletion.
        assertEquals("村情報を確認しますか？", message());
        press(DialogInterface.BUTTON_POSITIVE);
        ThreadViewDetailActivity card = next(board, ThreadViewDetailActivity.class);
        settle();
        MyojiSengokuData data = MyojiSengokuData.getInstance(app(), app().getAssets());
        assertEquals(Arrays.asList("佐藤村", "村人数50", "官位 " + data.getByRank(5), "9,000稲", "村人の名字3家", "レアアイテム1",
                "制圧数2", "村人の満足度 : レベル3 5%", "佐藤村です", "佐藤家の詳細", "閉じる"),
                visibleTexts(card.getWindow().getDecorView()));
        assertTrue(shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(
                "https://game-server.example/myojiSengokuWeb/userMapsAndroid.htm?userId=" + StubServer.profile(sato).get("USERID") + "&q="));

        // 名字由来アプリがなければストアへ
        click(card, R.id.myojiYuraiButton);
        // Confirms the dialog that the button opens; with the app not installed, the intent opens
        // its store page.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=net.obdefen.myojiAndroid", shadowOf(card).getNextStartedActivity().getDataString());
    }

    @Test
    public void postingRefusesAnEmptyCommentThenShowsItOnTheBoard() {
        registerPlayer("田中");
        ThreadViewActivity board = start(ThreadViewActivity.class);
        settle();
        choose(board, 2);   // ご自身の村の状況などを投稿
        press(DialogInterface.BUTTON_POSITIVE);
        ThreadCommentCreateActivity create = next(board, ThreadCommentCreateActivity.class);

        // An empty comment is refused before any request is made, so the server has no record.
        click(create, R.id.createButton);
        assertEquals("コメントを入力してください", message());
        assertTrue(StubServer.records("comments").isEmpty());

        ((EditText) create.findViewById(R.id.commentEditText)).setText("田中村は人口40人になりました");
        click(create, R.id.createButton);
        assertEquals("投稿しました", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Closing the success dialog starts the board again as a new activity.
        ThreadViewActivity again = next(create, ThreadViewActivity.class);
        settle();
        // The poster is shown with the registered player's nickname and the device model that
        // Robolectric reports.
        assertTrue(rows(again).get(0).matches("投稿者:テスト\\(robolectric\\) 投稿日時:.* 田中村は人口40人になりました"));
    }

    @Test
    public void questionChoiceOpensTheFaqAndTheOthersTheInquiryForms() {
        registerPlayer("田中");
        ThreadViewActivity board = start(ThreadViewActivity.class);
        settle();
        choose(board, 1);   // 質問の投稿 → よくある質問
        press(DialogInterface.BUTTON_POSITIVE);
        FaqActivity faq = next(board, FaqActivity.class);
        assertEquals("https://game-site.example/web/faq.htm",
                shadowOf((WebView) faq.findViewById(R.id.howToUseWebView)).getLastLoadedUrl());
        // The FAQ page's own button still leads to the posting form.
        click(faq, R.id.createThreadCommentButton);
        next(faq, ThreadCommentCreateActivity.class);

        // Request, bug report and the break button share one inquiry form; the charge button uses
        // a different form.
        String other = "https://www2.game-support.example/gameInquiryOther/main.htm?app=myojiSengoku&os=Android";
        choose(board, 0);   // 要望: 確認のあと問い合わせフォーム
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(other, shadowOf(board).getNextStartedActivity().getDataString());
        // The bug report choice needs no confirmation press before the form opens.
        choose(board, 3);   // 不具合報告
        assertEquals(other, shadowOf(board).getNextStartedActivity().getDataString());
        click(board, R.id.breakButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(other, shadowOf(board).getNextStartedActivity().getDataString());
        click(board, R.id.chargeButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://game-support.example/gameInquiry/main.htm?app=myojiSengoku&os=Android",
                shadowOf(board).getNextStartedActivity().getDataString());
    }

    @Test
    public void howToUseLoadsItsPageAtTheCallersAnchorAndOpensWebLinksOutside() {
        registerPlayer("田中");
        HowToUseActivity help = start(HowToUseActivity.class,
                new Intent(app(), HowToUseActivity.class).putExtra("name", "specialSeller"));
        WebView page = help.findViewById(R.id.howToUseWebView);
        // The anchor comes from the caller's "name" extra.
        assertEquals("https://www.app-maker.example/howToUseAndroid/myojiSengoku/howToUse.html#specialSeller",
                shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Both links are handled by the client. The relative link loads in place without starting
        // an activity, while the absolute link opens outside.
        assertTrue(client.shouldOverrideUrlLoading(page, "howToUse2.html"));
        assertEquals(null, shadowOf(help).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(page, "https://castle-guide.example/"));
        assertEquals("https://castle-guide.example/", shadowOf(help).getNextStartedActivity().getDataString());

        // Without the extra, the page loads with no anchor.
        help = start(HowToUseActivity.class);   // フッターの「遊び方」から
        assertEquals("https://www.app-maker.example/howToUseAndroid/myojiSengoku/howToUse.html",
                shadowOf((WebView) help.findViewById(R.id.howToUseWebView)).getLastLoadedUrl());
    }

    @Test
    public void shareButtonsOpenTweetFeedAndLineWithTheEventsText() throws Exception {
        registerPlayer("田中");
        ComeOverActivity event = start(ComeOverActivity.class);
        // The next button brings up the share buttons; the shared text names the player's village
        // and the event.
        click(event, R.id.nextButton);
        String text = "【戦国村を作ろう】田中村に紅毛人がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";

        click(event, R.id.twitterButton);
        Uri tweet = shadowOf(event).getNextStartedActivity().getData();
        assertEquals("https://twitter.com/intent/tweet", tweet.getScheme() + "://" + tweet.getHost() + tweet.getPath());
        // The tweet text adds the hashtag, while the feed description is the same text without it.
        assertEquals(text + "#戦国村", tweet.getQueryParameter("text"));
        click(event, R.id.facebookButton);
        Uri feed = shadowOf(event).getNextStartedActivity().getData();
        assertEquals("www.facebook.com/dialog/feed", feed.getHost() + feed.getPath());
        assertEquals(text, feed.getQueryParameter("description"));
        assertEquals("https://www.game-studio.example/landingpage/Sengoku1/", feed.getQueryParameter("link"));

        click(event, R.id.lineButton);
        // Without the messaging app's package installed, a message is shown and no intent is
        // started; after the package is installed, the text is sent URL-encoded.
        assertEquals("LINEがインストールされていません", message());
        assertEquals(null, shadowOf(event).getNextStartedActivity());
        shadowOf(app().getPackageManager()).installPackage(PackageInfoBuilder.newBuilder().setPackageName("jp.naver.line.android").build());
        click(event, R.id.lineButton);
        assertEquals("line://msg/text/" + URLEncoder.encode(text, "utf-8"),
                shadowOf(event).getNextStartedActivity().getDataString());
    }

    // ---- helpers

    /** Another player: registered and uploaded through the endpoints the app uses. */
    private static String player(String myoji, int population, int kinds, int rank, int items, long points, int villages,
            int satisfaction, long clearDate) {
        String uuid = UUID.randomUUID().toString();
        // Creates the profile first; the uuid is the key that later uploads and comments use.
        StubServer.get("/myojiSengokuWeb/userMyPage.htm", "nickname", myoji + "の殿", "sex", "0", "spouseName", "まつ",
                "introduction", myoji + "村です", "uuid", uuid);
        upload(uuid, myoji, population, kinds, rank, items, points, villages, satisfaction, clearDate);
        return uuid;
    }

    /** The stats upload with the params TopActivity sends. */
    private static void upload(String uuid, String myoji, int population, int kinds, int rank, int items, long points,
            int villages, int satisfaction, long clearDate) {
        // Map sizes, app version and OS are fixed; only the ranked stats and the clear date vary
        // by player.
        StubServer.get("/myojiSengokuWeb/gameStatusUpdate.htm", "myojiKanji", myoji, "population", "" + population,
                "myojiKinds", "" + kinds, "officialRank", "" + rank, "itemCounts", "" + items, "points", "" + points,
                "mapSize", "10", "map2Size", "0", "villages", "" + villages, "satisfaction", "" + satisfaction,
                "clearDate", "" + clearDate, "uuid", uuid, "appVersion", "163", "os", "1");
    }

    private static void click(Activity activity, int id) {
        // Settles after the click because a click may start loads.
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Runs the main looper until the screen's background tasks, and what they start in turn, are done. The wait is
     * bounded in real time: SystemClock.sleep only moves Robolectric's clock, and a cold first request can take seconds.
     */
    private static void settle() {
        // The wait is bounded at 30 seconds of real time.
        long end = System.nanoTime() + 30_000_000_000L;
        // Keeps pumping while any counted task is running or the main looper still has work, since
        // a finished task can post more work to the looper.
        while ((running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(5);
            java.util.concurrent.locks.LockSupport.parkNanos(5_000_000);  // and lets the tasks run
        }
    }

    /** Chooses a kind of post in the board's 投稿する dialog. */
    private static void choose(ThreadViewActivity board, int item) {
        click(board, R.id.createThreadCommentButton);
        // Picks the item in the newest alert dialog; callers then press the dialog the choice
        // opens, or read the started intent directly, as the bug report case does.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** The message of the dialog shown last. */
    /** Presses a button of the dialog shown last. */
    private static void press(int button) {
        // Settles after the press because a positive button may start a request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    /** A comment posted through the endpoint ThreadCommentCreateActivity uses. */
    private static void comment(String uuid, String text) {
        // The server answers "success" for an accepted comment; any other answer fails the test at
        // this point.
        assertEquals("success", StubServer.get("/myojiSengokuWeb/threadCommentInsert.htm", "threadId", "1", "uuid", uuid,
                "comment", text, "model", "SO-01"));
    }

    /** The comment texts of the board's list. */
    private static List<String> comments(Activity board) {
        ListView list = board.findViewById(R.id.listView);
        List<String> comments = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds each row fresh, so every adapter position is read,
            // including rows off screen.
            comments.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.commentTextView)).getText().toString());
        }
        return comments;
    }

    /** The rows of the screen's list as the player reads them (ad slots left out). */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows with no visible text, such as ad slots, are skipped.
            if (!visibleTexts(row).isEmpty()) {
                // The texts are joined with single spaces, which is the form the row strings in
                // the assertions use.
                rows.add(String.join(" ", visibleTexts(row)));
            }
        }
        return rows;
    }
}

