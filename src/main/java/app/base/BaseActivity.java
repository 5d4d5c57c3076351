package app.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
    public final FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
