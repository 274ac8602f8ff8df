/*
 * Downloads quiz listings, quiz questions and quiz results from the site at Data.websiteUrl and
 * turns them into Quiz, Question, Answer and Result objects. getQuizzes appends parsed quizzes to
 * the shared Data.quizzes list. getQuestions later fills in the questions of one of those quizzes
 * by running the page's embedded script in Rhino. getResult posts the chosen answers and follows
 * the returned link to the result page. All network calls go through GET or POST, which return
 * null on failure and leave a user-facing Arabic message in lastError; the parse methods also set
 * it, so callers read lastError right after a false or null return.
 */
package oblelin.freeiqquizzes;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

import oblelin.freeiqquizzes.datatypes.Answer;
import oblelin.freeiqquizzes.datatypes.Question;
import oblelin.freeiqquizzes.datatypes.Quiz;
import oblelin.freeiqquizzes.datatypes.Result;

public class Web {

    /**
     * Last listing page downloaded by getQuizzes; getResult declares its own local doc and never
     * touches this one.
     */
    static Document doc;
    /**
     * Page numbers whose quizzes were all parsed without error; getQuizzes returns early for
     * these, so a page's quizzes are appended to Data.quizzes at most once.
     */
    static LinkedList<Integer> loadedPages = new LinkedList<Integer>();
    /**
     * Message for the most recent failure, overwritten by each failing download or parse and never
     * reset on success, so it only means something right after a false or null result.
     */
    static String lastError = "Unknown Error!";

    /**
     * Returns true when the page's quizzes are in Data.quizzes, either from an earlier call or
     * from this download, and false otherwise.
     */
    static boolean getQuizzes(int page) {
        if (loadedPages.contains(page)) {
            Log.i("download", "getQuizzes(" + page + ") OK");
            return true;
        }
        // get the document
        doc = GET(Jsoup.connect(Data.websiteUrl + "main/" + page + ".txt?" + randomWord()));
        if (doc == null) {
            Log.e("error", "getQuizzes(" + page + ") no quizzes loaded");
            return false;
        }

        // parse document; a parsing error drops the page's quizzes and leaves it unloaded
        int count = Data.quizzes.size();
        try {
            // Images, descriptions and links are paired by index. If images or descriptions are
            // shorter, the loop throws partway and is caught below.
            Object[] images = doc.select("img").toArray();
            // Quiz links are recognised only by this exact inline style; a page with none of them
            // counts as the wrong page.
            Object[] title_href = doc.select("a[style=text-decoration:none;]").toArray();
            if (title_href.length != 0) {
                Object[] descriptions = doc.select("p").toArray();
                // With no paragraphs on the page, descriptions come from the styled divs instead,
                // and every anchor is removed first so link text does not end up in the
                // description.
                if (descriptions.length == 0) {
                    doc.select("a").remove();
                    descriptions = doc.select("div[style=overflow:hidden;margin:5px;]").toArray();
                }
                for (int i = 0, quizzes_count = title_href.length; i < quizzes_count; i++) {
                    final String link = ((Element) title_href[i]).attr("href").trim();
                    // The quiz id is the text after the first '=' in the link, so a link ending in
                    // ?id=57 gives 57; a non-numeric tail throws NumberFormatException and the
                    // whole page is rolled back.
                    Quiz quiz = new Quiz(Integer.parseInt(link.substring(link.indexOf('=') + 1)));
                    // Added before its fields are filled, so the rollback also removes a quiz that
                    // failed halfway.
                    Data.quizzes.add(quiz);
                    quiz.title = Html.fromHtml(((Element) title_href[i]).text().trim());
                    quiz.description = Html.fromHtml(((Element) descriptions[i]).text());
                    quiz.link = link;
                    // The image src is relative and gets the site base URL in front.
                    quiz.prev_img_link = Data.websiteUrl + ((Element) images[i]).attr("src");
                }
            } else {
                lastError = "تم تحميل صفحة خاطئة!!";
                Log.e("error", "getQuizzes(" + page + ") wrong page loaded");
                return false;
            }
        } catch (Exception ignored) {
            Log.e("error", (lastError = "getQuizzes(" + page + ") error while parsing quizzes"));
            // Only entries from index count onward are cleared, so quizzes from earlier pages stay
            // in the list.
            Data.quizzes.subList(count, Data.quizzes.size()).clear();
            return false;
        }

        // Reached only after every quiz on the page parsed, so a failed page is downloaded again
        // on the next call.
        loadedPages.add(page);
        Log.i("download", "getQuizzes(" + page + ") OK");
        return true;
    }

    private static String randomWord() {
        // Each character code is 65 plus a value below 50, truncated, so it runs from 'A' (65) to
        // 'r' (114), including the six symbols between 'Z' and 'a'.
        return "" + (char) (65 + Math.random() * 50) + (char) (65 + Math.random() * 50) + (char) (65 + Math.random() * 50);
    }

    /**
     * Posts the answers of a finished quiz and returns the parsed Result, or null when a request
     * or a parse step fails.
     */
    static Result getResult(Quiz quiz, int[] answerSet, int lastAnswerID) throws IOException {
        Document doc;
        {
            LinkedList<Integer> ans = new LinkedList<Integer>();
            // Slots holding -1 are skipped, so only real answer ids are sent.
            for (int i : answerSet)
                if (i != -1)
                    ans.add(i);

            // Arrays.toString gives e.g. "[12, 40, 7]"; the substring strips the brackets to send
            // "12, 40, 7", and an empty list sends an empty string.
            String answers = Arrays.toString(ans.toArray(new Integer[ans.size()]));
            doc = POST(Jsoup.connect(Data.websiteUrl + "?id=" + quiz.getQuizID()).data("answers", answers.substring(1, answers.length() - 1)).data("q", "" + lastAnswerID).data("clk", "1"));
            if (doc == null) {
                Log.e("error", "getResult() can't get the link");
                return null;
            }
        }
        String resultUrl = "";
        // get the url
        {
            try {
                String script = doc.select("script").get(0).html();
                script = script.substring(script.indexOf("="));
                String str = (script.substring(script.indexOf("\"") + 1));
                resultUrl = str.substring(0, str.indexOf("\""));
            } catch (Exception ex) {
                Log.e("error", (lastError = "getResult() error while parsing JS code"));
                return null;
            }
        }

        // after getting the url
        // get it and parse it to get the result
        doc = POST(Jsoup.connect(resultUrl).userAgent("facebookexternalhit"));

        // validate the result
        if (doc == null) {
            Log.e("error", "getResult() can't get the result");
            return null;
        }

        try {
            // if success
            Result result = new Result();
            {
                // Each get(0) throws when its element is absent, so a page lacking any one tag or
                // share link fails as a whole rather than giving a partial Result.
                Elements meta = doc.select("meta");
                result.title = Html.fromHtml(meta.select("[property=og:title]").get(0).attr("content"));
                result.description = Html.fromHtml(doc.select("h2").html());
                result.imgLink = meta.select("[property=og:image]").get(0).attr("content");
                result.share_fb_link = doc.select(".fb").get(0).attr("href");
                result.share_gp_link = doc.select(".gp").get(0).attr("href");
                result.share_tw_link = doc.select(".tw").get(0).attr("href");
            }
            Log.i("download", "getResult(quiz(" + quiz.getQuizID() + ")," + Arrays.toString(answerSet) + "," + lastAnswerID + ")");
            return result;
        } catch (Exception ex) {
            // if error
            // extracting and parsing the result
            Log.e("error", (lastError = "getResult() error while parsing results"));
            return null;
        }
    }

    /**
     * Makes sure the quiz at quizIndex has its questions and answers, downloading and parsing its
     * page at most once; returns false on failure.
     */
    static boolean getQuestions(int quizIndex) {
        if (Data.quizzes.size() == 0) {
            Log.e("error", "getQuestions(" + quizIndex + ") quizzes not loaded");
            return false;
        }

        // A non-null questions array means the quiz was already parsed, so nothing is fetched.
        if (Data.quizzes.get(quizIndex).questions == null) {
            Document tmp = GET(Jsoup.connect(Data.quizzes.get(quizIndex).link));
            if (tmp == null) {
                Log.e("error", "getQuestions(" + quizIndex + ") cannot get questions");
                return false;
            }
            try {
                int i;
                Quiz quiz;
                String scriptStr = null;
                {   // get script containing the Questions
                    // Only the first script whose source mentions get_ask is evaluated; later
                    // scripts are not looked at.
                    for (Element e : tmp.select("script")) {
                        if (e.html().contains("get_ask")) {
                            scriptStr = e.html();
                            break;
                        }
                    }
                    if (scriptStr == null) {
                        Log.e("error", "getQuestions(" + quizIndex + ") cannot get scripts");
                        return false;
                    }
                }
                // The Rhino context is bound to the current thread and released in the finally
                // block. Optimization level -1 makes Rhino interpret the script instead of
                // compiling it, and initSafeStandardObjects leaves out the Java package bridges.
                Context context = Context.enter();
                context.setOptimizationLevel(-1);
                ScriptableObject scope = context.initSafeStandardObjects();
                // interpret the script
                context.evaluateString(scope, scriptStr, "test", 1, null);
                // Get the get_ask object defined in the script
                Object functionObj = scope.get("get_ask");
                {   // extract the get_ask
                    Object Q_ids, Q_titles;
                    // get_ask holds parallel arrays matched by index: id for question ids and name
                    // for question titles.
                    Q_ids = ((NativeObject) functionObj).get("id");
                    // A get_ask without an id property means the questions are not in the page, so
                    // the quiz link is opened in the device browser through MainActivity.THIS and
                    // the call fails.
                    if (Q_ids == null) {
                        Log.e("error", (lastError = "عذراً.. لمشاهدة هذا الاختبار يرجى الدخول الى الرابط التالي: " + Data.quizzes.get(quizIndex).link));

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data.quizzes.get(quizIndex).link));
                        MainActivity.THIS.startActivity(browserIntent);
                        return false;
                    }
                    Q_titles = ((NativeObject) functionObj).get("name");

                    {// create questions
                        int count = ((NativeArray) Q_ids).size();
                        Question[] questions = new Question[count];
                        // The array is attached to the quiz before it is filled; a parsing
                        // error detaches it below.
                        Data.quizzes.get(quizIndex).questions = questions;
                        for (i = 0; i < count; i++) {
                            // Ids arrive as strings from the script and are parsed to int; a
                            // non-string element fails the cast, and the catch block detaches the
                            // questions.
                            questions[i] = new Question(Integer.parseInt((String) (((NativeArray) Q_ids).get(i))));
                            questions[i].title = Html.fromHtml((String) (((NativeArray) Q_titles).get(i)));
                        }
                    }
                }

                {   // extract the get_ans

                    // to link the answers to questions
                    Object qid, aid, title;
                    functionObj = scope.get("get_ans");
                    // The script's aid array gives each answer's question id (local qid) and its
                    // id array the answer id (local aid), with name giving titles, all matched by
                    // index.
                    qid = ((NativeObject) functionObj).get("aid");
                    aid = ((NativeObject) functionObj).get("id");
                    title = ((NativeObject) functionObj).get("name");

                    // fill out the answers to questions
                    {

                        // loop variables
                        int ans_count = ((NativeArray) aid).size();
                        int question_index = 0;

                        // quest_choices set for the current question
                        quiz = Data.quizzes.get(quizIndex);
                        // Each question scans the full answer arrays for entries with its own
                        // question id, so q questions and n answers cost q times n comparisons.
                        for (Question ignored : quiz.questions) {
                            LinkedList<Answer> tmp_quest_choices = fetchAnswers("" + quiz.questions[question_index].getId(), ans_count, aid, qid, title);
                            quiz.questions[question_index++].setChoicesSet(tmp_quest_choices.toArray(new Answer[tmp_quest_choices.size()]));
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("error", (lastError = "getQuestions(" + quizIndex + ") error parsing questions"));
                // Clearing questions makes a later call download the page again instead of
                // accepting a half-filled array.
                Data.quizzes.get(quizIndex).questions = null;
                return false;
            } finally {
                // The check skips Context.exit on the early returns that happen before
                // Context.enter.
                if (Context.getCurrentContext() != null)
                    Context.exit();
            }
        } else {
            // The questions were parsed by an earlier call, so nothing is downloaded.
            Log.i("download", "getQuestions(" + quizIndex + ") OK");
            return true;
        }
        Log.i("download", "getQuestions(" + quizIndex + ") OK");
        return true;
    }

    /**
     * Collects, in script order, the answers whose question id equals qid. When the quiz has no
     * answers at all, each question instead gets a single Answer with id -1, the value getResult
     * drops from the posted answers, with a fixed Arabic label as its title.
     */
    private static LinkedList<Answer> fetchAnswers(String qid, int ans_count, Object aid, Object qaid, Object title) {
        Answer ans;
        LinkedList<Answer> tmp_quest_choices = new LinkedList<Answer>();
        if (ans_count == 0) {
            ans = new Answer(-1);
            tmp_quest_choices.add(ans);
            ans.title = Html.fromHtml("التالي");
        } else {
            for (int i = 0; i < ans_count; i++) {
                // qid is compared as a String with equals, so it matches only elements that are
                // strings equal to the question id text.
                if (qid.equals(((NativeArray) qaid).get(i))) {
                    ans = new Answer(Integer.parseInt((String) (((NativeArray) aid).get(i))));
                    tmp_quest_choices.add(ans);
                    ans.title = Html.fromHtml((String) (((NativeArray) title).get(i)));
                }
            }
        }
        return tmp_quest_choices;
    }

    /**
     * Returns null on any failure and sets lastError.
     */
    public static Document GET(Connection conn) {
        try {
            // The 10 second timeout covers connecting and reading; a timeout surfaces as an
            // IOException and gets the generic message.
            conn.timeout(10000);
            return conn.get();
        } catch (HttpStatusException he) {
            lastError = getStatusText(he.getStatusCode());
        } catch (UnknownHostException e) {
            if (isOnline(MainActivity.THIS))
                lastError = "عنوان غير معروف!";
            else
                lastError = "عذرا! يبدو انك غير متصل بالإنترنت";
        } catch (ConnectException e) {
            lastError = "عذرا! يبدو انك غير متصل بالإنترنت";
        } catch (IOException e) {
            lastError = "خطأ غير معروف";
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the device has an active network that is connected or connecting; it does not
     * check that the site itself is reachable.
     */
    public static boolean isOnline(Activity act) {
        ConnectivityManager cm =
                (ConnectivityManager) act.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Same timeout and error mapping as GET, but sends an HTTP POST carrying any data already set
     * on conn.
     */
    public static Document POST(Connection conn) {
        try {
            conn.timeout(10000);
            return conn.post();
        } catch (HttpStatusException he) {
            lastError = getStatusText(he.getStatusCode());
        } catch (UnknownHostException e) {
            if (isOnline(MainActivity.THIS))
                lastError = "عنوان غير معروف!";
            else
                lastError = "عذرا! يبدو انك غير متصل بالإنترنت";
        } catch (ConnectException e) {
            lastError = "عذرا! يبدو انك غير متصل بالإنترنت";
        } catch (IOException e) {
            lastError = "خطأ غير معروف";
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps an HTTP status from HttpStatusException to an Arabic message for lastError. Related
     * codes share one message, e.g. 408, 440 and 504 all give the timeout text, and any code not
     * listed, such as 500, gets the generic unknown-error text.
     */
    public static String getStatusText(int statusCode) {
        String sStatus;
        switch (statusCode) {
            case 204:// No Content
            case 444:// No Response
                sStatus = "لا يوجد رد من السيرفر";
                break;
            case 301:// Moved Permanently
                sStatus = "تم نقل الموقع";
                break;
            case 400:// Bad Request
                sStatus = "طلب خاطئ";
                break;
            case 401:// Unauthorized
            case 403:// Forbidden
                sStatus = "دخول غير مسموح!";
                break;
            case 429:// Too Many Requests
                sStatus = "طلبات كثيرة على الموقع!!";
                break;
            case 503:// Service Unavailable
            case 509:// Bandwidth Limit Exceeded
                sStatus = "الخادم معطل مؤقتا!!";
                break;
            case 404:// not found
                sStatus = "الصفحة غير موجودة!!";
                break;
            case 408:// request timeout
            case 440:// login timeout
            case 504:// Gateway Timeout
                sStatus = "انتهى وقت الاتصال";
                break;
            case 502:// Bad Gateway
                sStatus = "مشكلة في البوابة الافتراضية.. تفحص شبكتك المحلية";
                break;
            default:
                sStatus = "خطأ غير معروف";
                break;
        }
        return sStatus;
    }
}
