package oblelin.freeiqquizzes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oblelin.freeiqquizzes.adapters.QuizzesArrayAdapter;
import website.QuizWebsite;

/**
 * The start: the quiz website stand-in, then the app from its manifest, printing what the grid
 * shows. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Data.websiteUrl = new QuizWebsite().url;
		Robolectric.setupActivity(MainActivity.class);
		while (QuizzesArrayAdapter.locked) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (MainActivity.grv.getAdapter() == null)
			System.out.println(Web.lastError);
		for (int i = 0; MainActivity.grv.getAdapter() != null
				&& i < MainActivity.grv.getAdapter().getCount(); i++) {
			View cell = MainActivity.grv.getAdapter().getView(i, null, MainActivity.grv);
			System.out.println(((TextView) cell.findViewById(R.id.position)).getText() + " "
					+ ((TextView) cell.findViewById(R.id.title)).getText());
		}
	}
}
