/*
 * Holds a quiz's id, texts, links and questions; each constructed id is added once to a static
 * list shared by all instances, which isLoaded checks.
 */
package oblelin.freeiqquizzes.datatypes;

import android.text.Spanned;

import java.util.LinkedList;

public class Quiz {
	static LinkedList<Integer> loadedQuizzes = new LinkedList<Integer>();
	static boolean isLoaded(int id){
		return loadedQuizzes.contains(id);
	}
	private int quizID;
	public Spanned title,description;
	public String link;
	public String prev_img_link;
	public Question[] questions;
	public int getQuizID() {
		return quizID;
	}
	private void setQuizID(int quizID) {
		this.quizID = quizID;
		if(!loadedQuizzes.contains(quizID)){loadedQuizzes.add(quizID);}
	}

	public Quiz(int quizID) {
		setQuizID(quizID);
	}

}
