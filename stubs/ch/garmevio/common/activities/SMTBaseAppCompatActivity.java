/*
 * Stand-in for the maker's common library (ch.garmevio.common.activities): the base of the
 * app's screens, an AppCompatActivity.
 */
package ch.garmevio.common.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SMTBaseAppCompatActivity extends AppCompatActivity {
}
