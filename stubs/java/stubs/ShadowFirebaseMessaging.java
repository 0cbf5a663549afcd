/*
 * Stand-in for Google's push service as the app reaches it through Play services (which this host lacks):
 * a Robolectric shadow of FirebaseMessaging.getToken() that answers with this install's registration token,
 * a random one issued on the first call and kept in the app's data, as the service keeps one per install.
 * Registered for the start and the tests by src/test/resources/robolectric.properties.
 */
package stubs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

	@Implementation
	protected Task<String> getToken() {
		SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("push_token", Context.MODE_PRIVATE);
		String token = store.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			store.edit().putString("token", token).apply();
		}
		return Tasks.forResult(token);
	}
}
