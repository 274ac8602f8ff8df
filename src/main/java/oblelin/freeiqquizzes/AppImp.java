/*
 * Initializes the Appjolt SDK once when the application process starts.
 */
package oblelin.freeiqquizzes;

import android.app.Application;

import com.appjolt.sdk.Appjolt;

public class AppImp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Appjolt.init(this);
	}

}
