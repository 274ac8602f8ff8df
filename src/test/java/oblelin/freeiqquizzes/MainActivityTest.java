/*
 * Exercises MainActivity under Robolectric against the local quiz site that AppTest starts for
 * each test. The first load fills the grid, a swipe on a cell loads the next page, and a tap loads
 * a quiz's questions before starting an activity. A failed load leaves the error dialog up, and
 * its button reruns that load. Every test begins with startGrid, which polls the main looper until
 * load's UI-thread step clears QuizzesArrayAdapter.locked.
 */
package oblelin.freeiqquizzes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import oblelin.freeiqquizzes.adapters.QuizzesArrayAdapter;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsTheFirstPage() {
		startGrid();
		// Robolectric builds the application class named in the manifest, so this checks that it
		// is AppImp.
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppImp);
		// Page 0 on the site holds two quizzes, and the position view of the first cell reads its
		// index, 0.
		assertEquals(2, MainActivity.grv.getAdapter().getCount());
		assertEquals("0", text(cell(0), R.id.position));
		assertEquals("اختبار الذكاء السريع", text(cell(0), R.id.title));
		assertEquals("اختبار على الموقع فقط", text(cell(1), R.id.title));
	}

	@Test
	public void swipeUpAddsTheNextPageOnce() {
		MainActivity main = startGrid();
		View cell = cell(0);
		// Three upward moves in one gesture must still load just one page: Data.page goes from 0
		// to 1 and the grid grows from 2 to 3 cells.
		swipeUp(cell, 400, 300, 200);
		waitFor(() -> !QuizzesArrayAdapter.locked);
		assertEquals(1, Data.page);
		assertEquals(3, MainActivity.grv.getAdapter().getCount());
		assertEquals("ما هو لونك؟", text(cell(2), R.id.title));

		// There is no third page: its load fails like any other.
		swipeUp(cell, 200);
		waitFor(() -> !QuizzesArrayAdapter.locked);
		// Data.page stays 1 because load runs the done step, which increments it, only when the
		// fetch returns true.
		assertEquals(1, Data.page);
		assertEquals("الصفحة غير موجودة!!", text(main.dialog.findViewById(R.id.error), R.id.error_text));

		// Loading page 1 again still succeeds and leaves three quizzes, so a page that is already
		// loaded is not added twice.
		assertTrue(Web.getQuizzes(1));
		assertEquals(3, Data.quizzes.size());
	}

	@Test
	public void tapOpensTheQuiz() {
		MainActivity main = startGrid();
		// tap returns the intent that the done step started once Web.getQuestions succeeded, and
		// the questions are then held on the quiz.
		Intent intent = tap(main, 0);
		assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("position", -1));
		assertEquals(5, Data.quizzes.get(0).questions.length);
	}

	@Test
	public void webOnlyQuizOpensInTheBrowser() {
		MainActivity main = startGrid();
		// For the second quiz the started activity is a view of its link rather than QuizActivity,
		// and the dialog's error text ends with that link.
		Intent intent = tap(main, 1);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Data.quizzes.get(1).link, intent.getDataString());
		assertTrue(text(main.dialog.findViewById(R.id.error), R.id.error_text).endsWith(Data.quizzes.get(1).link));
	}

	@Test
	public void failedLoadShowsTheErrorAndRetries() {
		String url = Data.websiteUrl;
		// Under the extra path segment every request misses the site's routes and gets a 404, so
		// the first load fails.
		Data.websiteUrl = url + "gone/";
		MainActivity main = startGrid();
		assertEquals(View.VISIBLE, main.dialog.findViewById(R.id.error).getVisibility());
		assertEquals("الصفحة غير موجودة!!", text(main.dialog.findViewById(R.id.error), R.id.error_text));

		Data.websiteUrl = url;
		// The button calls load again with the failedLoad and failedDone that the failed run
		// stored, now against the restored address.
		main.dialog.findViewById(R.id.button).performClick();
		waitFor(() -> MainActivity.grv.getAdapter() != null);
		assertEquals(2, MainActivity.grv.getAdapter().getCount());
	}
}
