/*
 * Receives Firebase's token-refresh callback and logs only whether a token is now present, never
 * the token itself.
 */
package ralsarix.firemodules;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class myFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh()
        {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            Log.d("Log", "My Refreshed Token received: " + (refreshedToken != null));
        }
}
