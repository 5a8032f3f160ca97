/*
 * Stand-in for the maker's common library (ch.garmevio.common.activities): the base of
 * SMTBaseAdsActivity, a FragmentActivity.
 */
package ch.garmevio.common.activities;

import androidx.fragment.app.FragmentActivity;

public abstract class SMTBaseFragmentActivity extends FragmentActivity {
}
