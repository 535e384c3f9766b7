/*
 * Sends every launch on to IntroActivity without passing the incoming intent's data, then
 * finishes, so this activity does not remain in the back stack.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SchemeLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = new Intent(SchemeLinkActivity.this, IntroActivity.class);
        startActivity(i);
        finish();

    }
}
