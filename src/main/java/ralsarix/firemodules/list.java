/*
 * Main screen after login: it fetches incident records for the stored agency from data.php, parses
 * the JSON array into DataModel objects and shows them through CustomAdapter. On each resume it
 * posts the stored credentials back to index.php and returns to the login screen when the server
 * rejects them. A menu button toggles a panel whose logout entry clears the stored login, leaves
 * the agency's Firebase topic and opens MainActivity. All of this relies on the MyPref values
 * written by MainActivity: loggedin, anten, username and password.
 */
package ralsarix.firemodules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class list extends Activity {
    ListView lw;

    private static CustomAdapter adapter;

    ArrayList<DataModel> dataModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        lw = findViewById(R.id.lw);
        TextView inc = findViewById(R.id.inc);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            // Without the flag there is nothing to load, so the screen hands over to the login
            // screen and return stops the rest of setup.
            if(!pref.getBoolean("loggedin", false)) {
                finish();
                startActivity(new Intent(this, MainActivity.class));
                return;
            }

        final ImageView menuButton = findViewById(R.id.imageView3);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                RelativeLayout menuw = findViewById(R.id.menuw);

                if(menuw.getVisibility() == View.GONE) {
                    menuw.setVisibility(View.VISIBLE);

                    TextView logout = findViewById(R.id.logoutw);

                    // setOnClickListener replaces any earlier listener, so opening the menu
                    // several times still leaves one logout handler.
                    logout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // servertest01 is the fallback topic when no agency is stored, the
                            // same fallback used when subscribing below.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(pref.getString("anten", "servertest01"));
                            editor.putBoolean("loggedin", false);
                            editor.putString("username", "");
                            editor.putString("password", "");
                            editor.commit();
                            finish();
                            startActivity(new Intent(list.this, MainActivity.class));
                        }
                    });
                } else {
                    menuw.setVisibility(View.GONE);
                }
            }
        });

        FirebaseMessaging.getInstance().subscribeToTopic(pref.getString("anten", "servertest01"));
        // Empties the notifications collection held as a static field by
        // myFirebaseMessagingService.
        myFirebaseMessagingService.notifications.clear();

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "aa.ttf");
        inc.setTypeface(myTypeface);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Log", "My Refreshed Token received: " + (refreshedToken != null));

        dataModels = new ArrayList<>();

        // The agency is URL-encoded, so Station 5 becomes Station%205 in the query; qty is fixed
        // at 10.
        String url = "https://mobile.service.example/data.php?agency="  + Uri.encode(pref.getString("anten", "servertest01")) + "&qty=10";
        HashMap<String, String> postData = new HashMap<>();

        postData.put("username", "vv");

        PostResponseAsyncTask readTask = new PostResponseAsyncTask(list.this, postData, false, new AsyncResponse() {
            @Override
            public void processFinish(String s) {

try {
    JSONArray jsa = new JSONArray(s);
    Log.d("aa", s);
    // getString throws on any missing key, which ends the loop: records added before the bad one
    // stay and are shown, later ones are dropped, and the error is only logged.
    for(int i =0; i<jsa.length();i++) {
        JSONObject c = jsa.getJSONObject(i);

        dataModels.add(new DataModel(c.getString("id"), c.getString("run"), c.getString("calltype"), c.getString("time"), c.getString("address"), c.getString("maplink"), c.getString("map_displayed"), c.getString("comments"),c.getString("dbtime")));
        // The adapter wraps this same dataModels list, so each added record becomes visible once
        // the adapter is notified.
        adapter.notifyDataSetChanged();
    }
} catch (JSONException e){
    Log.d("aa", e.toString());
}
            }
        });
        readTask.execute(url);

        adapter = new CustomAdapter(dataModels, this);

        lw.setAdapter(adapter);

        lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataModel dataModel= dataModels.get(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            String url = "https://mobile.service.example/index.php";
            HashMap<String, String> postData = new HashMap<>();

            postData.put("username", pref.getString("username", "none"));
            postData.put("password", pref.getString("password", "none"));
            postData.put("agency", pref.getString("anten", "none"));

        final ProgressDialog pg = new ProgressDialog(list.this);

        pg.show();
        pg.setTitle("Loading");

            PostResponseAsyncTask readTask = new PostResponseAsyncTask(list.this, postData, false, new AsyncResponse() {
                @Override
                public void processFinish(String s) {

    try {
        JSONObject jsOBJ = new JSONObject(s);
        String succ = jsOBJ.get("success").toString();
        // Uses the same success test as MainActivity, so only a success value that prints as 1
        // keeps the user on this screen.
        if (succ.equals("1")) {
            pg.dismiss();
        } else {
            pg.dismiss();
            SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Unlike logout, this clears only the flag, so the stored username and password stay
            // in MyPref.
            editor.putBoolean("loggedin", false);
            editor.commit();
            startActivity(new Intent(list.this, MainActivity.class));
            finish();
        }

    } catch (Exception e) {
        // A non-JSON reply or a missing success key leaves the user logged in and only shows a
        // toast.
        pg.dismiss();
        Toast.makeText(list.this, "login error", Toast.LENGTH_LONG).show();
    }

                }
            });
            readTask.execute(url);
        }
}
