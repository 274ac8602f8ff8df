/*
 * Calls Web's static loaders directly against the site that AppTest starts, with no activity
 * involved. Pages parse once into Data.quizzes. A page or quiz that fails to parse leaves no data
 * and fails again on the next call. A quiz without answers gets one choice with id -1 per
 * question, and HTTP status codes map to message texts.
 */
package oblelin.freeiqquizzes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import oblelin.freeiqquizzes.datatypes.Question;
import oblelin.freeiqquizzes.datatypes.Quiz;

public class WebTest extends AppTest {

	@Test
	public void aPageIsParsedOnce() {
		assertTrue(Web.getQuizzes(0));
		// The second call for the same page must not add its quizzes again, so the count stays at
		// 2.
		assertTrue(Web.getQuizzes(0));
		assertEquals(2, Data.quizzes.size());
		Quiz quiz = Data.quizzes.get(0);
		assertEquals(7, quiz.getQuizID());
		assertEquals(site.url + "?id=7", quiz.link);
		// The site sends a relative img/7.png, which is resolved against the site address.
		assertEquals(site.url + "img/7.png", quiz.prev_img_link);
		assertEquals("خمسة أسئلة تقيس سرعة تفكيرك.", quiz.description.toString());
	}

	@Test
	public void aPageThatFailsToParseAddsNoQuizAndIsFetchedAgain() {
		assertFalse(Web.getQuizzes(3));
		assertEquals(0, Data.quizzes.size());
		// Nothing from the failed page is kept, so the second call fetches and fails again instead
		// of reporting success.
		assertFalse(Web.getQuizzes(3));
	}

	@Test
	public void aQuizThatFailsToParseKeepsNoQuestionsAndFailsAgain() {
		assertTrue(Web.getQuizzes(4));
		assertFalse(Web.getQuestions(0));
		// A failed question parse leaves questions null, which makes the next call try again.
		assertNull(Data.quizzes.get(0).questions);
		assertFalse(Web.getQuestions(0));
	}

	@Test
	public void aQuizWithoutAnswersGetsTheNextAnswerThatIsNotPosted() throws IOException {
		Web.getQuizzes(1);
		assertTrue(Web.getQuestions(0));
		Quiz quiz = Data.quizzes.get(0);
		assertEquals(2, quiz.questions.length);
		for (Question question : quiz.questions) {
			assertEquals(1, question.getChoicesSet().length);
			// The single choice has id -1, which marks a question that has no answers.
			assertEquals(-1, question.getChoicesSet()[0].getId());
			assertEquals("التالي", question.getChoicesSet()[0].title.toString());
		}
		assertEquals("الأزرق", Web.getResult(quiz, new int[] { -1 }, -1).title.toString());
		// The site records the posted answers field, and it is empty here: the -1 choices are not
		// sent.
		assertEquals("", site.answers);
	}

	@Test
	public void httpStatusesGetTheirText() {
		assertEquals("الخادم معطل مؤقتا!!", Web.getStatusText(503));
		// 418 has no entry of its own, so it gets the text for an unknown error.
		assertEquals("خطأ غير معروف", Web.getStatusText(418));
	}
}
