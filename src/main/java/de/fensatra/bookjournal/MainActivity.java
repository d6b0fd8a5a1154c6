package de.fensatra.bookjournal;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import de.fensatra.bookjournal.data.AppDatabaseAccessor;
import de.fensatra.bookjournal.ui.home.HomeFragment;

/**
 * Launcher: opens the database and shows HomeFragment, whose search item this menu holds.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which restores HomeFragment, and so its queries, after a restart.
        AppDatabaseAccessor.getInstance().init(getApplicationContext());
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
}
