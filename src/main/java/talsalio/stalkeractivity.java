/*
 * Hosts StalkerFragment as the activity's whole content.
 */
package talsalio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The secret admirers screen: shows StalkerFragment.
 */
public class stalkeractivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StalkerFragment()).commit();
        }
    }
}
