package oblelin.freeiqquizzes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import oblelin.freeiqquizzes.adapters.QuizzesArrayAdapter;
import oblelin.freeiqquizzes.datatypes.myGridView;

public class MainActivity extends ActionBarActivity {

	public static MainActivity THIS;
	public static myGridView grv;
	public static Drawable blurred_back;
	Dialog dialog;
	// The load that failed last; the error dialog's button runs it again.
	Callable<Boolean> failedLoad;
	Runnable failedDone;

	public static Dialog initDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.wait_dialog);
		return dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		THIS = this;
		setContentView(R.layout.activity_main);
		// Set before QuizzesArrayAdapter loads, as it reads grv only then.
		grv = (myGridView) findViewById(R.id.myGridView);
		blurred_back = getResources().getDrawable(R.drawable.blurred_back);

		dialog = initDialog(this);
		dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load(failedLoad, failedDone);
			}
		});

		grv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				load(new Callable<Boolean>() {

					@Override
					public Boolean call() {
						return Web.getQuestions(position);
					}
				}, new Runnable() {

					@Override
					public void run() {
						startActivity(new Intent(MainActivity.this, QuizActivity.class).putExtra("position", position));
					}
				});
			}
		});

		load(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return Web.getQuizzes(Data.page);
			}
		}, new Runnable() {

			@Override
			public void run() {
				Data.last_page_index = Data.page;
				grv.setAdapter(new QuizzesArrayAdapter(MainActivity.this, R.layout.quiz_item, Data.quizzes));
			}
		});
	}

	/**
	 * Loads the page after Data.page and adds it to the grid, unless a load is running.
	 */
	public void tryNextPage() {
		if (QuizzesArrayAdapter.locked)
			return;
		QuizzesArrayAdapter.scrolled = true;
		load(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return Web.getQuizzes(Data.page + 1);
			}
		}, new Runnable() {

			@Override
			public void run() {
				Data.last_page_index = ++Data.page;
				((QuizzesArrayAdapter) grv.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Runs web off the UI thread behind the wait dialog, while QuizzesArrayAdapter.locked holds
	 * back any other load; done follows on the UI thread when web returns true, else the error
	 * shows with Web.lastError.
	 */
	void load(final Callable<Boolean> web, final Runnable done) {
		QuizzesArrayAdapter.locked = true;
		showState(null);
		new Thread() {
			@Override
			public void run() {
				boolean ok;
				try {
					ok = web.call();
				} catch (Exception e) {
					ok = false;
				}
				final boolean loaded = ok;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						QuizzesArrayAdapter.locked = false;
						if (loaded) {
							dialog.hide();
							done.run();
						} else {
							failedLoad = web;
							failedDone = done;
							showState(Web.lastError);
						}
					}
				});
			}
		}.start();
	}

	// Shows the wait view for a null message, else the error with it.
	void showState(String error) {
		dialog.findViewById(R.id.wait).setVisibility(error == null ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.error).setVisibility(error == null ? View.GONE : View.VISIBLE);
		((TextView) dialog.findViewById(R.id.error_text)).setText(error);
		dialog.show();
	}
}
