/*
 * Creates the app's only screen by placing an HttpEnabledFrame in the activity's content view.
 */
package org.draderia;

import android.app.Activity;
import android.os.Bundle;

import org.draderia.data.HttpEnabledFrame;

/**
 * Start activity. It only hosts an HttpEnabledFrame, added once; after a re-creation the
 * FragmentManager restores it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means a re-creation, and adding again would put a second frame over
        // the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HttpEnabledFrame())
                    .commit();
        }
    }
}
