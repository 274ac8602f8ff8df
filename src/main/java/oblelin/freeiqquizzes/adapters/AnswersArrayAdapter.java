/*
 * Shows an array of Answer objects as list rows, each a button labelled with the answer's title.
 */
package oblelin.freeiqquizzes.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;

import oblelin.freeiqquizzes.R;
import oblelin.freeiqquizzes.datatypes.Answer;

public class AnswersArrayAdapter extends ArrayAdapter<Answer> implements ListAdapter {

	public AnswersArrayAdapter(Context context, int resource, Answer[] objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position,View answer,ViewGroup parent) {
		Answer ans = this.getItem(position);
		// A fresh row is inflated on every call, so the passed-in view is replaced; the cast below
		// needs the layout's root to be a Button.
		answer = View.inflate(this.getContext(), R.layout.row_answer, null);
		answer.setTag(position);
		((Button)answer).setText(ans.title);
		return answer;
	}
}
