/*
 * Shows quizzes in a grid where each cell holds a square preview image loaded with Picasso, the
 * quiz title and its position. One static touch listener is attached to the grid and to every
 * cell; it watches for upward drags and asks MainActivity.THIS for the next page. Its state (start
 * position, scrolled, locked) is static and so shared by all adapter instances.
 */
package oblelin.freeiqquizzes.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import oblelin.freeiqquizzes.MainActivity;
import oblelin.freeiqquizzes.R;
import oblelin.freeiqquizzes.datatypes.Quiz;
import oblelin.freeiqquizzes.datatypes.myGridView;

public class QuizzesArrayAdapter extends ArrayAdapter<Quiz> implements ListAdapter {
	
	private static float startPosition;
	/**
	 * Reset on every finger-down; this listener itself never sets it or locked to true.
	 */
	public static boolean scrolled = false ;
	public static boolean locked=false;
	/**
	 * Read once when the class is initialised, so MainActivity.grv must already be set by then or
	 * the constructor fails on a null grid.
	 */
	static myGridView grv =  MainActivity.grv;
	static int width;
	
	// Swiping up by more than 150 pixels asks for the next page of quizzes.
	public static View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				startPosition = event.getRawY();
				scrolled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a finger-down at raw Y 900 then a move to 740 gives 160 > 150, which
				// requests a page; every further move event repeats the request while the flags
				// stay false.
				if(!locked && (startPosition-event.getRawY())>150 && !scrolled) {
					MainActivity.THIS.tryNextPage();
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the grid's normal scrolling and
			// clicks still run.
			return false;
		}
	};

	public QuizzesArrayAdapter(Context context, int resource, LinkedList<Quiz> objects) {
		super(context, resource, objects);
		grv.setOnTouchListener(touchListener);
	}

	@Override
	public View getView(int position,View quiz_item,ViewGroup parent) {
		quiz_item = View.inflate(this.getContext(), R.layout.quiz_item, null);
		quiz_item.setTag(position);
		Quiz quiz = this.getItem(position);
		TextView pos = ((TextView) quiz_item.findViewById(R.id.position));
		pos.setText(""+position);
		ImageView prev_img = ((ImageView)quiz_item.findViewById(R.id.imageView));
		// Two columns per row: a 1080 px grid with 20 px spacing gives (1080 − 20) / 2 = 530 px
		// squares.
		width = (int) ((grv.getWidth() - MainActivity.THIS.getResources().getDimension(R.dimen.spacing))/2f);
		prev_img.setLayoutParams(new FrameLayout.LayoutParams(width,width));

		Picasso.with(this.getContext())
		.load(quiz.prev_img_link)
		.fit()
		.into(prev_img);

		((TextView)quiz_item.findViewById(R.id.title)).setText(quiz.title);

		// Cells share the listener, so drags that start on a cell are measured too.
		quiz_item.setOnTouchListener(touchListener);

		return quiz_item;
	}
}
