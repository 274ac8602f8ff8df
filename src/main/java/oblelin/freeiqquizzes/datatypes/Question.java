/*
 * Holds a question's id, title and answer choices; constructing one records its id once in a
 * static list that isLoaded searches.
 */
package oblelin.freeiqquizzes.datatypes;

import android.text.Spanned;

import java.util.LinkedList;

public class Question {
	static LinkedList<Integer> loadedQuestions = new LinkedList<Integer>();
	static boolean isLoaded(int id){
		return loadedQuestions.contains(id);
	}
	private Answer[] choicesSet;
	private int id;
	public Spanned title;
	
	public Question(int id){
		setId(id);
	}
	
	/**
	 * choicesSet stays null until setChoicesSet is given a non-null array.
	 */
	public boolean isChoicesExist(){
		return choicesSet!=null;
	}
	public int getId() {
		return id;
	}
	private void setId(int id) {
		this.id = id;
		if(!loadedQuestions.contains(id))loadedQuestions.add(id);
	}


	public Answer[] getChoicesSet() {
		return choicesSet;
	}


	public void setChoicesSet(Answer[] choices) {
		this.choicesSet = choices;
	}
	
}
