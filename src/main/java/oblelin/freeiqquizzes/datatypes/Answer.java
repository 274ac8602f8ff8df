/*
 * Holds an answer's id and title; each constructed id is added once to a static list that isLoaded
 * searches.
 */
package oblelin.freeiqquizzes.datatypes;

import android.text.Spanned;

import java.util.LinkedList;

public class Answer {
	private int id;
	static LinkedList<Integer> loadedAnswers = new LinkedList<Integer>();
	static boolean isLoaded(int id){
		return loadedAnswers.contains(id);
	}
	public int getId() {
		return id;
	}
	private void setId(int id) {
		this.id = id;
		if(!loadedAnswers.contains(id))loadedAnswers.add(id);
	}
	public Spanned title;
	
	public Answer(int id){
		setId(id);
	}
	
}
