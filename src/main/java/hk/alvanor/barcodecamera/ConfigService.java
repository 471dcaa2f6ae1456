/*
 * Re-reads the enabled input method list on its worker thread until an entry from this app's
 * package appears, then starts WelcomeActivity in a new task with KEY_ACTIVATE_FROM_SETTINGS set.
 * A null intent does nothing.
 */
package hk.alvanor.barcodecamera;

import android.app.IntentService;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ConfigService extends IntentService {

	public ConfigService() {
		super("ConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			
			boolean enabled = false;
			
			// Busy-waits until this keyboard has been enabled in the system settings
			while (!enabled)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				List<InputMethodInfo> enabledImes = imm.getEnabledInputMethodList();
				
				for (InputMethodInfo method: enabledImes) {
					if (method.getPackageName().equals(this.getPackageName())) {
						enabled = true;
					}
				}	
			}
				
			// CLEAR_TOP brings an existing WelcomeActivity forward instead of stacking another
			// copy.
			Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
			welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			welcomeIntent.putExtra("KEY_ACTIVATE_FROM_SETTINGS", true);
			startActivity(welcomeIntent);
		}
	
	}

}
