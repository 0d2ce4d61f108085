/*
 * Login screen: it posts the entered username, password and agency to the server's index.php. On a
 * success reply it subscribes to a Firebase topic named after the agency, saves the login in the
 * MyPref preferences and moves to the list screen. The saved loggedin flag, anten (the agency),
 * username and password are the state that list reads to fetch data and to recheck the login on
 * resume.
 */
package ralsarix.firemodules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            // A loggedin flag stored by an earlier successful login skips the form and opens list.
            if(pref.getBoolean("loggedin", false)) {
                finish();
                startActivity(new Intent(this, list.class));
            }
        setContentView(R.layout.activity_main);


        final EditText pw = findViewById(R.id.password);
        final EditText un = findViewById(R.id.username);
        final EditText dept = findViewById(R.id.dept);
        TextView md = findViewById(R.id.md);
        TextView fr = findViewById(R.id.fr);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "aa.ttf");
        fr.setTypeface(myTypeface);
        md.setTypeface(myTypeface);
        pw.setTypeface(myTypeface);
        un.setTypeface(myTypeface);
        dept.setTypeface(myTypeface);


        Button login = findViewById(R.id.button);
        login.setTypeface(myTypeface);

        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://mobile.service.example/index.php";
                HashMap<String, String> postData = new HashMap<>();

                postData.put("username", un.getText().toString());
                postData.put("password", pw.getText().toString());
                postData.put("agency", dept.getText().toString());

                // The dialog is shown before the request, and each branch of the callback
                // dismisses it, including the exception path.
                final ProgressDialog pg = new ProgressDialog(MainActivity.this);

                pg.show();
                pg.setTitle("Loading");

                PostResponseAsyncTask readTask = new PostResponseAsyncTask(MainActivity.this, postData, false, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {

try {
    JSONObject jsOBJ = new JSONObject(s);
    // get returns the raw value, so both {"success":1} and {"success":"1"} give "1". A value such
    // as true gives "true" and counts as a failure, and a missing key or a non-JSON reply throws
    // into the catch, which handles it the same way.
    String succ = jsOBJ.get("success").toString();
    if (succ.equals("1")) {
        pg.dismiss();
        // The topic is the agency text, the same value stored as anten that list subscribes to and
        // unsubscribes from on logout.
        FirebaseMessaging.getInstance().subscribeToTopic(dept.getText().toString());
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("loggedin", true);
        editor.putString("anten", dept.getText().toString());
        editor.putString("username", un.getText().toString());
        editor.putString("password", pw.getText().toString());
        // commit writes synchronously, so the flag is stored before list starts and checks it.
        editor.commit();
        startActivity(new Intent(MainActivity.this, list.class));
        finish();
    } else {
        pg.dismiss();
        FirebaseMessaging.getInstance().unsubscribeFromTopic(dept.getText().toString());
        Toast.makeText(MainActivity.this, "login error", Toast.LENGTH_LONG).show();
    }

} catch (Exception e)
{
    pg.dismiss();
    FirebaseMessaging.getInstance().unsubscribeFromTopic(dept.getText().toString());
    Toast.makeText(MainActivity.this, "login error", Toast.LENGTH_LONG).show();
}

                    }
                });
                readTask.execute(url);
            }
        });

    }
}
