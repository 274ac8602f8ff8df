package oblelin.freeiqquizzes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oblelin.freeiqquizzes.adapters.QuizzesArrayAdapter;
import website.QuizWebsite;

/**
 * Starts the quiz website stand-in for each test and clears the app's statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	QuizWebsite site;

	@Before
	public void startSite() throws IOException {
		site = new QuizWebsite();
		Data.websiteUrl = site.url;
		Data.page = 0;
		Data.last_page_index = -1;
		Data.quizzes.clear();
		Web.loadedPages.clear();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	/**
	 * Runs the main looper until done holds or ms have passed, as background loads post their
	 * ends to it.
	 */
	static boolean idleUntil(BooleanSupplier done, int ms) {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	static void waitFor(BooleanSupplier done) {
		assertTrue(idleUntil(done, 10000));
	}

	/** Starts the launcher activity and waits for its first load, which may fail. */
	static MainActivity startGrid() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> !QuizzesArrayAdapter.locked);
		return main;
	}

	static View cell(int position) {
		return MainActivity.grv.getAdapter().getView(position, null, MainActivity.grv);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void swipeUp(View view, int... moves) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
		for (int y : moves)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
	}

	/** Taps the grid's cell and waits for the activity that it starts. */
	static Intent tap(MainActivity main, int position) {
		MainActivity.grv.performItemClick(cell(position), position, position);
		waitFor(() -> !QuizzesArrayAdapter.locked);
		return shadowOf(main).getNextStartedActivity();
	}
}
