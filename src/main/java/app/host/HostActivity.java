package app.host;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the activities that host web pages (the tab host and the page activity). */
public class HostActivity extends AppCompatActivity {
}
