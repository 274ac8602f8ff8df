/*
 * Static shared state: the loaded quiz list, paging counters and the website base URL.
 */
package oblelin.freeiqquizzes;

import java.util.LinkedList;

import oblelin.freeiqquizzes.datatypes.Quiz;

public class Data {

	static int page =0;
	
	static String websiteUrl = "http://www.demo-site.example/";
	static LinkedList<Quiz> quizzes = new LinkedList<Quiz>();
	static int last_page_index = -1;

}
