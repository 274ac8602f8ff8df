/*
 * Drives QuizActivity through whole quizzes on the first grid quiz. openQuiz taps that cell and
 * builds QuizActivity from the recorded intent. answerAll closes the description dialog and
 * answers each question through the next-question dialog, and takeQuiz then polls until the result
 * view appears, because the result is loaded off the UI thread from the answers posted to the
 * site. The tests also cover cancel and back, the banner in the dialog, the share and finish
 * buttons, and a failed result load followed by a retry.
 */
package oblelin.freeiqquizzes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class QuizActivityTest extends AppTest {

	/**
	 * Each array holds one choice index per question of the first quiz, which has five. WRONG
	 * picks the other of the first two choices at every question, so the two arrays lead to
	 * different results.
	 */
	static final int[] RIGHT = { 1, 0, 1, 0, 1 }, WRONG = { 0, 1, 0, 1, 0 };

	/** Opens the grid's first quiz as a tap on it does; its description dialog is showing. */
	static QuizActivity openQuiz() {
		MainActivity main = startGrid();
		// Robolectric only records the intent that tap started, so the activity is built from that
		// intent to carry the position extra, and setup takes it through to resumed.
		return Robolectric.buildActivity(QuizActivity.class, tap(main, 0)).setup().get();
	}

	static void choose(QuizActivity quiz, int choice) {
		ListView list = (ListView) quiz.findViewById(R.id.list);
		// The click goes to the view that the list's adapter makes for the choice, not through the
		// list's item click.
		list.getAdapter().getView(choice, null, list).performClick();
	}

	/** Chooses an answer and goes on with the next-question dialog's button. */
	static void answer(QuizActivity quiz, int choice) {
		choose(quiz, choice);
		// Choosing an answer shows nextQuestionDialog, and its next button moves to the following
		// question.
		quiz.nextQuestionDialog.findViewById(R.id.next).performClick();
	}

	/** Closes the description and answers every question with the given choices. */
	static void answerAll(QuizActivity quiz, int... choices) {
		// The description dialog is the one opened last when the activity starts, and its button
		// closes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		for (int choice : choices)
			answer(quiz, choice);
	}

	/** Answers every question with the given choices and waits for the result. */
	static QuizActivity takeQuiz(int... choices) {
		QuizActivity quiz = openQuiz();
		answerAll(quiz, choices);
		// The result layout has no txt_res_title until the result load ends, so its presence marks
		// the end.
		waitFor(() -> quiz.findViewById(R.id.txt_res_title) != null);
		return quiz;
	}

	@Test
	public void resultIsComputedFromTheAnswers() {
		QuizActivity quiz = takeQuiz(RIGHT);
		assertEquals("عبقري", text(quiz.findViewById(R.id.main), R.id.txt_res_title));
		assertEquals("أجبت عن كل الأسئلة بشكل صحيح.", text(quiz.findViewById(R.id.main), R.id.txt_res_description));

		// takeQuiz starts a new grid and a new activity, so the second run does not carry over the
		// first run's answers.
		quiz = takeQuiz(WRONG);
		assertEquals("تحتاج إلى التركيز", text(quiz.findViewById(R.id.main), R.id.txt_res_title));
	}

	@Test
	public void descriptionButtonClosesItAndBackLeaves() {
		QuizActivity quiz = openQuiz();
		Dialog description = ShadowDialog.getLatestDialog();
		assertEquals("خمسة أسئلة تقيس سرعة تفكيرك.", text(description.getWindow().getDecorView(), R.id.description));
		description.findViewById(R.id.button).performClick();
		assertFalse(description.isShowing());
		assertFalse(quiz.isFinishing());

		quiz = openQuiz();
		ShadowDialog.getLatestDialog().onBackPressed();
		// The main looper is idled first, so work that the back press posts has run before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void cancelStaysAndBackStepsToThePreviousQuestion() {
		QuizActivity quiz = openQuiz();
		View main = quiz.findViewById(R.id.main);
		answer(quiz, 0);
		assertEquals("2", text(main, R.id.txt_counter));
		assertEquals("ما العدد التالي: 2، 4، 8، ...؟", text(main, R.id.txt_question));

		// A chosen answer followed by cancel closes the dialog and keeps the counter at 2.
		choose(quiz, 0);
		quiz.nextQuestionDialog.findViewById(R.id.cancel).performClick();
		assertFalse(quiz.nextQuestionDialog.isShowing());
		assertEquals("2", text(main, R.id.txt_counter));

		choose(quiz, 0);
		// With the dialog open, the first back only closes it. The second back steps from question
		// 2 to question 1 and shows its text again.
		quiz.onBackPressed();
		assertFalse(quiz.nextQuestionDialog.isShowing());
		assertEquals("2", text(main, R.id.txt_counter));
		quiz.onBackPressed();
		assertEquals("1", text(main, R.id.txt_counter));
		assertEquals("كم يساوي 2 + 2؟", text(main, R.id.txt_question));
	}

	@Test
	public void bannerJoinsTheDialogFromTheFourthQuestion() {
		QuizActivity quiz = openQuiz();
		// Three answers put the quiz on its fourth question.
		for (int i = 0; i < 3; i++)
			answer(quiz, 0);
		// The banner comes by chance: the question is chosen again until it does.
		ViewGroup box = null;
		// Each try cancels the previous dialog, chooses again and waits up to 700 ms for the
		// dialog's box to grow to four children. With 30 tries, a banner that comes by chance is
		// very likely to appear at least once.
		for (int i = 0; i < 30 && box == null; i++) {
			if (i > 0)
				quiz.nextQuestionDialog.findViewById(R.id.cancel).performClick();
			choose(quiz, 0);
			ViewGroup dialogBox = (ViewGroup) quiz.nextQuestionDialog.findViewById(R.id.next_question);
			if (idleUntil(() -> dialogBox.getChildCount() == 4, 700))
				box = dialogBox;
		}
		// The banner sits second in the box, and the spacing view is shown beside it.
		assertTrue(box.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
		assertEquals(View.VISIBLE, box.findViewById(R.id.spacing).getVisibility());
		// Going on from the fourth question brings the counter to 5.
		quiz.nextQuestionDialog.findViewById(R.id.next).performClick();
		assertEquals("5", text(quiz.findViewById(R.id.main), R.id.txt_counter));
	}

	@Test
	public void shareButtonsOpenTheirLinksAndFinishCloses() {
		QuizActivity quiz = takeQuiz(RIGHT);
		ViewGroup result = (ViewGroup) quiz.findViewById(R.id.linearLayout);
		// The share buttons are found by their tags fb, tw and gp, and each one starts a view of
		// the site's result link.
		for (String network : new String[] { "fb", "tw", "gp" }) {
			result.findViewWithTag(network).performClick();
			Intent intent = shadowOf(quiz).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			// All five answers in RIGHT count as right, so the site redirects to
			// result?id=7&score=5. It builds each share link from that query plus share= and the
			// network tag.
			assertTrue(intent.getDataString().startsWith(site.url + "result?id=7&score=5"));
			assertTrue(intent.getDataString().endsWith("share=" + network));
		}
		ArrayList<View> finish = new ArrayList<View>();
		// The finish button has no id or tag in these checks, so it is found by its text.
		result.findViewsWithText(finish, "إنهاء", View.FIND_VIEWS_WITH_TEXT);
		finish.get(0).performClick();
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void failedResultShowsTheErrorAndRetries() {
		QuizActivity quiz = openQuiz();
		String url = Data.websiteUrl;
		// The address is changed after the quiz has opened, so only the result load fails.
		Data.websiteUrl = url + "gone/";
		answerAll(quiz, RIGHT);
		// The error view sits in the static QuizActivity.dialog and becomes shown once the
		// background load reports the failure.
		waitFor(() -> QuizActivity.dialog.findViewById(R.id.error).isShown());
		assertEquals("الصفحة غير موجودة!!", text(QuizActivity.dialog.findViewById(R.id.error), R.id.error_text));

		Data.websiteUrl = url;
		QuizActivity.dialog.findViewById(R.id.button).performClick();
		waitFor(() -> quiz.findViewById(R.id.txt_res_title) != null);
		assertEquals("عبقري", text(quiz.findViewById(R.id.main), R.id.txt_res_title));
		// The retry must finish on the same activity, with QuizActivity.THIS still pointing at it.
		assertSame(quiz, QuizActivity.THIS);
	}
}
