/*
 * Runs one quiz taken from Data.quizzes by the "position" extra, showing each question's choices
 * in a list and recording the chosen answer for each question. After the last question it sends
 * the answers through Web.getResult on a worker thread, then fades out the question box and
 * replaces it with the result layout. A static wait/error dialog, together with the static THIS
 * and lastMethod, lets a failed result request be replayed from the dialog's button. A single
 * banner AdView is built in prepareAdBanner and moved between the next-question dialog and the
 * result layout, and an interstitial is requested once a result arrives.
 */
package oblelin.freeiqquizzes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appjolt.sdk.Appjolt;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.LinkedHashMap;

import oblelin.freeiqquizzes.adapters.AnswersArrayAdapter;
import oblelin.freeiqquizzes.datatypes.Quiz;
import oblelin.freeiqquizzes.datatypes.Result;

public class QuizActivity extends ActionBarActivity {

	Quiz quiz;
	/**
	 * Index of the question on screen; the next button moves it forward and the back key moves it
	 * back.
	 */
	int question_index = 0;
	int hits_counter = 0;
	/**
	 * Sized questions.length - 1 because the final answer reaches Web.getResult separately as
	 * ansID; a 5-question quiz stores 4 ids here.
	 */
	int[] answerSet; // chosen answer id for each question except the last
	/**
	 * Recreated on every answer selection; showAdBanner also places the banner inside it.
	 */
	Dialog nextQuestionDialog;
	private AdView adv;
	/**
	 * Set once the last question's dialog opens, so the back key no longer steps through questions
	 * after that.
	 */
	private boolean resultIsShowing = false;

	/**
	 * Uses setBackgroundDrawable below API 16 (Jelly Bean), where setBackground is not available.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setBackground(View v,
			Drawable drawable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(drawable);
		} else {
			v.setBackground(drawable);
		}
	}

	/**
	 * Posted through THIS so worker threads can call it; requires onCreate to have set THIS and
	 * dialog.
	 */
	public static void hideDialog() {

		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.hide();
			}
		});
	}

	/**
	 * Switches the shared dialog to its wait view by hiding it, swapping error for wait, then
	 * showing it again; posted to the UI thread so worker threads may call it.
	 */
	public static void showWaitDialog() {
		try {
			THIS.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.hide();
					dialog.findViewById(R.id.error).setVisibility(View.GONE);
					dialog.findViewById(R.id.wait).setVisibility(View.VISIBLE);

					dialog.show();
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Name and arguments of the last failed call, so retry can replay it; getResult's worker
	 * thread fills it when no result comes back.
	 */
	static LinkedHashMap<String, Object> lastMethod;

	/**
	 * Bound to the shared dialog's button; only a "getResult" record is replayed, with its stored
	 * answer id, and with no record nothing happens.
	 */
	public static void retry() {
		if (lastMethod != null) {
			String method = (String) lastMethod.get("method");
			if (method != null)
				switch (method) {
				case "getResult":
					// The value was stored as an autoboxed Integer; the cast unboxes it.
					int ansID = (int) lastMethod.get("ansID");
					THIS.getResult(ansID);
					break;
				}
		}
	}

	/**
	 * Same dialog as showWaitDialog, but with the error view visible and msg as its text.
	 */
	public void showErrorDialog(final String msg) {
		try {
			THIS.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.hide();
					dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.wait).setVisibility(View.GONE);
					((TextView) dialog.findViewById(R.id.error_text))
							.setText(msg);
					dialog.show();
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Static so the static helpers and retry can reach it; built in onCreate by
	 * MainActivity.initDialog.
	 */
	static Dialog dialog;
	/**
	 * Most recently created instance; the static helpers run their UI work through it.
	 */
	static QuizActivity THIS;
	/**
	 * Result of the last successful request; Share reads its links.
	 */
	Result lastResult;

	/**
	 * Loads the quiz named by the "position" extra (0 if absent), shows its first question, wires
	 * the shared dialog's button to retry, draws a vignette background, prepares the banner and
	 * shows the description dialog.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so the static dialog helpers target this instance.
		THIS = this;
		getWindow().setBackgroundDrawable(MainActivity.blurred_back);

		setContentView(R.layout.activity_quiz);
		final View main = findViewById(R.id.main);
		// Kept hidden while views are filled, then made visible and faded in once the background
		// is set.
		main.setVisibility(View.INVISIBLE);

		int quiz_index = getIntent().getIntExtra("position", 0);

		quiz = Data.quizzes.get(quiz_index);
		// A quiz needs at least one question, otherwise the array size would be negative and this
		// throws.
		answerSet = new int[quiz.questions.length - 1];

		((TextView) findViewById(R.id.txt_title)).setText(quiz.title);
		((TextView) findViewById(R.id.txt_count)).setText(""
				+ quiz.questions.length);

		showQuestion(question_index);

		dialog = MainActivity.initDialog(this);
		dialog.findViewById(R.id.button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						retry();
					}
				});

		// Radial gradient from transparent at the centre to opaque black at a 530-pixel radius,
		// darkening the edges over the window background.
		GradientDrawable g = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, new int[] {
						Color.argb(0, 0, 0, 0), Color.parseColor("#ff000000") });
		g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		g.setGradientRadius(530);
		g.setGradientCenter(0.5f, 0.5f);
		setBackground(findViewById(R.id.main), g);

		main.setVisibility(View.VISIBLE);
		main.startAnimation(AnimationUtils.loadAnimation(QuizActivity.this,
				R.anim.abc_fade_in));

		final Dialog descriptionDialog = new Dialog(this, R.style.dialog);
		descriptionDialog.setContentView(R.layout.description_dialog);
		((TextView) descriptionDialog.findViewById(R.id.description))
				.setText(quiz.description);
		descriptionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		descriptionDialog.findViewById(R.id.button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						descriptionDialog.dismiss();
					}
				});

		// Cancelling the description dialog, such as with the back key, ends the activity, while
		// its button only dismisses it.
		descriptionDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		// Must run here because selector, onPause and onResume all use adv.
		prepareAdBanner();
		descriptionDialog.show();

		if (Appjolt.isGooglePlayInstall(this))
			Appjolt.showEULA(this);

	}

	/**
	 * Fills the question title, the answer list through AnswersArrayAdapter and the 1-based
	 * counter, so index 0 shows "1"; every caller passes the current question_index, already
	 * updated.
	 */
	public void showQuestion(int quest_index) {
		((TextView) findViewById(R.id.txt_question))
				.setText(quiz.questions[question_index].title);

		((ListView) findViewById(R.id.list))
				.setAdapter(new AnswersArrayAdapter(this, R.layout.row_answer,
						quiz.questions[quest_index].getChoicesSet()));

		((TextView) findViewById(R.id.txt_counter)).setText(""
				+ (quest_index + 1));
	}

	/**
	 * Back first closes an open next-question dialog, otherwise steps back one question unless on
	 * the first question or after the result screen started, otherwise leaves normally.
	 */
	@Override
	public void onBackPressed() {
		if (nextQuestionDialog != null && nextQuestionDialog.isShowing())
			nextQuestionDialog.dismiss();
		else if (question_index != 0 && !resultIsShowing)
			showQuestion(--question_index);
		else
			super.onBackPressed();
	}

	/**
	 * Handles an answer row click: the row's tag is the choice's position in getChoicesSet, which
	 * is mapped to the choice id, then a next-question dialog opens whose button advances or, on
	 * the last question, fetches the result.
	 */
	public void selector(View view) {

		hits_counter++;
		// The tag is turned into a string and parsed, so a tag of "2" picks the third choice.
		final int ansID = quiz.questions[question_index].getChoicesSet()[Integer
				.parseInt("" + view.getTag())].getId();

		// The final answer is not stored; it travels as ansID into getResult.
		if (question_index < quiz.questions.length - 1)
			answerSet[question_index] = ansID;

		nextQuestionDialog = new Dialog(this);
		nextQuestionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// FEATURE_NO_TITLE has to be requested before setContentView.
		nextQuestionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		nextQuestionDialog.setContentView(R.layout.next_question);

		if (question_index == quiz.questions.length - 1) {
			// Set as soon as the final answer is chosen, before the result is fetched.
			resultIsShowing = true;

			Button button = (Button) nextQuestionDialog.findViewById(R.id.next);
			button.setText("الحصول على النتيجة");
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getResult(ansID);
				}
			});
		} else {
			nextQuestionDialog.findViewById(R.id.next).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showQuestion(++question_index);
							nextQuestionDialog.dismiss();
						}
					});
		}

		// Cancel closes the dialog without advancing, so another answer can be picked, and pauses
		// the banner.
		nextQuestionDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						nextQuestionDialog.dismiss();
						adv.post(new Runnable() {

							@Override
							public void run() {
								adv.pause();
							}
						});
					}
				});
		nextQuestionDialog.show();
		nextQuestionDialog.getWindow().setWindowAnimations(
				R.style.fade);
		nextQuestionDialog.findViewById(R.id.next_question).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.grow_up));

		// From index 3 on, the banner shows with chance 1/4, plus an extra 1/2 draw when the index
		// is a multiple of 3; at index 6 that is 1/4 + 3/4 × 1/2 = 5/8, at index 4 just 1/4.
		if (adv != null
				&& question_index > 2
				&& (((int) (Math.random() * 4) == 2) || (question_index % 3 == 0 && (int) (Math
						.random() * 2) == 1)))
			showAdBanner();

	}

	/**
	 * Closes the next-question dialog, shows the wait dialog and calls Web.getResult on a worker
	 * thread with answerSet plus the final ansID.
	 */
	private void getResult(final int ansID) {

		nextQuestionDialog.dismiss();
		showWaitDialog();

		new Thread() {
			@Override
			public void run() {
				Result res = null;

				try {
					// An IOException leaves res null, so it is handled like an empty reply.
					res = lastResult = Web.getResult(quiz, answerSet, ansID);

				} catch (IOException e) {
					e.printStackTrace();
				}

				// On failure the call is recorded for retry and Web.lastError is shown in the
				// shared error dialog.
				if (res == null) {
					lastMethod = new LinkedHashMap<String, Object>(2);
					lastMethod.put("method", "getResult");
					lastMethod.put("ansID", ansID);
					showErrorDialog(Web.lastError);
				} else {
					// A new interstitial is requested for each successful result and shown as soon
					// as it reports loaded.
					THIS.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final InterstitialAd inad = new InterstitialAd(
									QuizActivity.this);
							inad.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
							
							
					        AdRequest adRequest = new AdRequest.Builder().addKeyword("Games")
					                .addKeyword("Game").addKeyword("Money")
					                .addKeyword("Apps").addKeyword("Islam").addKeyword("Tests").addKeyword("Fun").build();
					        inad.loadAd(adRequest);
							inad.setAdListener(new AdListener() {
								@Override
								public void onAdLoaded() {
									super.onAdLoaded();

									if (inad.isLoaded()) {
										inad.show();
									}
								}
							});
						}
					});

					nextQuestionDialog.dismiss();
					final ViewGroup box = (ViewGroup) findViewById(R.id.linearLayout);
					final Result finalRes = res;

					// The question box fades out, and only when the fade ends is it replaced by
					// the result layout.
					final Animation anim = AnimationUtils.loadAnimation(
							QuizActivity.this, R.anim.abc_fade_out);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Runs after the fade: hides the wait dialog and inflates
							// result_layout into the emptied box.
							hideDialog();
							box.removeAllViews();
							View result_layout = getLayoutInflater().inflate(
									R.layout.result_layout, box);

							// A view can have only one parent, so the banner is detached from
							// wherever it sits before joining adContainer.
							if (adv.getParent() != null)
								((ViewGroup) adv.getParent()).removeView(adv);
							((LinearLayout) result_layout
									.findViewById(R.id.adContainer))
									.addView(adv);
							final ImageView img = (ImageView) result_layout
									.findViewById(R.id.res_img);

							((TextView) findViewById(R.id.txt_res_title))
									.setText(finalRes.title);
							((TextView) findViewById(R.id.txt_res_description))
									.setText(finalRes.description);

							ViewGroup bottom_text = (ViewGroup) findViewById(R.id.bottom_text);

							// Every child of bottom_text must be a TextView, or the cast throws
							// ClassCastException.
							for (int i = 0, count = bottom_text
									.getChildCount(); i < count; i++)
								((TextView) bottom_text.getChildAt(i))
										.setTextColor(Color.TRANSPARENT);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DisplayMetrics displaymetrics = new DisplayMetrics();
									getWindowManager().getDefaultDisplay()
											.getMetrics(displaymetrics);

									// Loads the result image at screen width minus 40 by 300
									// pixels, centre-cropped; a 1080-pixel-wide screen gives 1040
									// x 300.
									Picasso.with(QuizActivity.this)
											.load(finalRes.imgLink)
											.resize(displaymetrics.widthPixels - 40,
													300).centerCrop()
											.into(img);
								}
							});

						}
					});
					// The fade is started on the UI thread because this code runs on the worker
					// thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							box.startAnimation(anim);

						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Posted to the banner's queue; adv already exists because onCreate called
		// prepareAdBanner.
		adv.post(new Runnable() {

			@Override
			public void run() {
				adv.pause();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		adv.post(new Runnable() {

			@Override
			public void run() {

				adv.resume();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the shared dialog so its window does not outlive the activity.
		dialog.dismiss();
	}

	/**
	 * Inflates the banner with no parent and starts loading it; showAdBanner or the result screen
	 * attaches it later, and each listener callback posts a pause.
	 */
	void prepareAdBanner() {
		adv = (AdView) getLayoutInflater().inflate(R.layout.banner_ad, null);
		AdRequest adRequest = new AdRequest.Builder().addKeyword("test")
				.addKeyword("fun").addKeyword("money").addKeyword("Game")
				.addKeyword("Apps").addKeyword("IQ").build();

		adv.loadAd(adRequest);
		adv.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adv.post(new Runnable() {

					@Override
					public void run() {

						adv.pause();
					}
				});
			}

			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
				adv.post(new Runnable() {

					@Override
					public void run() {
						adv.pause();
					}
				});
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				// Opening the ad removes the banner from the next-question dialog and shows the
				// spacing view in its place.
				ViewGroup adContainer = (ViewGroup) nextQuestionDialog
						.findViewById(R.id.next_question);
				adContainer.removeView(adv);
				adContainer.findViewById(R.id.spacing)
						.setVisibility(View.VISIBLE);
				adv.post(new Runnable() {

					@Override
					public void run() {

						adv.pause();
					}
				});
			}
		});

	}

	/**
	 * Waits 600 ms off the UI thread, then on the UI thread moves the banner into the
	 * next-question dialog, shows the spacing view and resumes the ad.
	 */
	void showAdBanner() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						ViewParent parent = adv.getParent();
						if (parent != null) {
							((ViewGroup) parent).removeView(adv);
						}
						adv.post(new Runnable() {

							@Override
							public void run() {

								adv.resume();
							}
						});

						ViewGroup adContainer = (ViewGroup) nextQuestionDialog
								.findViewById(R.id.next_question);
						adContainer.findViewById(R.id.spacing)
								.setVisibility(View.VISIBLE);
						// Index 1 places the banner right after the first child of next_question.
						adContainer.addView(adv, 1);
					}
				});
			}
		}.start();
	}

	/**
	 * The view's tag "fb", "tw" or "gp" picks the matching link of lastResult, and other tags do
	 * nothing; only usable after a result has arrived.
	 */
	public void Share(View v) {
		String tag = "" + v.getTag();
		switch (tag) {
		case "fb":
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lastResult.share_fb_link)));

			break;
		case "tw":
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lastResult.share_tw_link)));

			break;
		case "gp":
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lastResult.share_gp_link)));

			break;

		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it just finishes the activity.
	 */
	public void finish(View view) {
		finish();
	}
}
