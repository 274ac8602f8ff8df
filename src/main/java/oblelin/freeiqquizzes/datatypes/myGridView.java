package oblelin.freeiqquizzes.datatypes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The quiz grid of MainActivity's layout.
 */
public class myGridView extends GridView {

	public myGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
