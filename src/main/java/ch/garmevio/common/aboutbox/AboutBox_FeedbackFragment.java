/*
 * Builds the feedback page of an about box. onCreateView inflates the layout, binds the buttons,
 * raises their elevation, wires their click handlers, adds one row per pro feature supplied by the
 * app object and picks the label for the pro button. Each click opens a screen, a dialog or an
 * email and logs an analytics event that names the button. onResume decides, every time the page
 * becomes visible, whether to show the pro thank-you text or the pro offer (the button plus the
 * feature list). It hides all three views when the package name contains a fixed substring.
 */
package ch.garmevio.common.aboutbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.feedback.ShareActivity;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import java.util.Locale;

public class AboutBox_FeedbackFragment extends Fragment{

    private TextView mProThanksTextView;
    private ViewGroup mForProFeatures;
    private Button mLikeButton;
    private Button mGetPro;
    private Button mProblemButton;
    private Button mTranslationHelp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.aboutbox_feedback_fragment, container, false);

        // This must run before the later setup calls, because they all use the view fields it
        // fills and would hit null fields otherwise.
        findViews(view);

        applyElevation();

        setClickListeners();

        generateTextViews(inflater);

        tuneTranslationButton();

        // The label follows the same billing check as the click handler, which opens the billing
        // activity when in-app billing is supported and the pro app link otherwise.
        mGetPro.setText(GarmevioApp.getAppContext().isIabSupported() ? R.string.get_pro_features : R.string.get_pro_button);

        return view;
    }

    private void setClickListeners(){
        mLikeButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                        startActivity(intent);

                        AnalyticsManager.logMethodEvent(getContext(), "FeedbackButtonClick", "LikeThisApp");
                    }
                }
        );

        mProblemButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        GarmevioApp.getAppContext().problemStandard(getActivity());

                        AnalyticsManager.logMethodEvent(getContext(), "FeedbackButtonClick", "Problem");
                    }
                }
        );

        mGetPro.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        if (GarmevioApp.getAppContext().isIabSupported()){
                            startActivity(new Intent(getActivity(), GarmevioApp.getAppContext().getBillingActivity()));
                        }else{
                            getPro();
                        }

                        AnalyticsManager.logMethodEvent(getContext(), "FeedbackButtonClick", "BuyPro");
                    }
                }
        );

        mTranslationHelp.setOnClickListener(
                new View.OnClickListener(){

                    // Both dialog listeners are created once with this view listener and reused
                    // every time the dialog is shown.
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i){
                            AnalyticsManager.logMethodEvent(getContext(), "TranslationResponseClick", "Cancel");
                        }
                    };
                    DialogInterface.OnClickListener helpListener = new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i){
                            // The body holds only the default locale string (for example "de_CH"),
                            // padded with blank lines so the user can write above it.
                            String text = "\n\nUser locale: " + Locale.getDefault() + "\n\n";

                            // ACTION_SENDTO with a mailto: URI limits the handlers to email apps,
                            // with the support address as the recipient.
                            Intent in = new Intent(android.content.Intent.ACTION_SENDTO);
                            in.setData(Uri.parse("mailto:" + GarmevioApp.getAppContext().getSupportEmail()));
                            in.putExtra(Intent.EXTRA_SUBJECT, "[Android,UnitCalculator] " + getString(R.string.i_want_to_help_with_translation_into_my_language));
                            in.putExtra(Intent.EXTRA_TEXT, text);
                            startActivity(in);

                            AnalyticsManager.logMethodEvent(getContext(), "TranslationResponseClick", "Yes");
                        }
                    };

                    @Override
                    public void onClick(View view){

                        // The dialog's buttons go to helpListener and cancelListener, which log
                        // their own event, so one translation flow produces two analytics events.
                        new GarmevioAlertDialog.Builder(getContext())
                                .setMessage(R.string.translation_text)
                                .addButton(R.string.send_message, helpListener)
                                .addButton(R.string.cancel, cancelListener)
                                .setTitle(R.string.translation_dialog_title, false)
                                .create()
                                .show();

                        AnalyticsManager.logMethodEvent(getContext(), "FeedbackButtonClick", "TranslationHelp");
                    }
                }
        );
    }

    private void tuneTranslationButton(){
        // This method only ever makes the button visible. In any other case the button keeps the
        // visibility set in the layout.
        if (GarmevioApp.getAppContext().isConverterApp() && isTranslationNeeded()){
            mTranslationHelp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This returns true for every locale, so only isConverterApp decides whether the button
     * appears.
     */
    private boolean isTranslationNeeded(){
        String fullLocaleName = Locale.getDefault().toString();

        return true;
    }

    /**
     * Resolves the pro app link for the current app and opens it from the hosting activity. It is
     * used when in-app billing is not supported.
     */
    protected void getPro(){
        //Pro app link
        String appLink = AppLinks.getAppLink(GarmevioApp.getAppContext().getThisApp(), AppLinks.LINK_PRO_APP);
        AppLinks.openAppLink(getActivity(), appLink);
    }

    private void generateTextViews(LayoutInflater inflater){
        // Each feature string gets its own template row. The row is inflated with attachToRoot
        // false and added explicitly so it takes the container's layout params. An empty feature
        // list leaves the container empty.
        for (String feature : GarmevioApp.getAppContext().getProFeaturesAll()){
            View featureView = inflater.inflate(R.layout.about_box_feedback_feature_template, mForProFeatures, false);
            TextView tv = (TextView)featureView.findViewById(R.id.mFeatureText);
            tv.setText(feature);
            mForProFeatures.addView(featureView);
        }
    }

    private void findViews(View view){
        mProThanksTextView = (TextView)view.findViewById(R.id.mProThanksTextView);
        mForProFeatures = (ViewGroup)view.findViewById(R.id.mForProFeatures);
        mLikeButton = (Button)view.findViewById(R.id.mLikeButton);
        mGetPro = (Button)view.findViewById(R.id.mGetPro);
        mProblemButton = (Button)view.findViewById(R.id.mProblemButton);
        mTranslationHelp = (Button)view.findViewById(R.id.mTranslationHelp);
    }

    private void applyElevation(){
        // ViewCompat.setElevation takes pixels, so this is 20 px rather than 20 dp.
        int buttonElevaiton = 20;

        ViewCompat.setElevation(mLikeButton, buttonElevaiton);
        ViewCompat.setElevation(mGetPro, buttonElevaiton);
        ViewCompat.setElevation(mProblemButton, buttonElevaiton);
        ViewCompat.setElevation(mTranslationHelp, buttonElevaiton);
    }

    @Override
    public void onResume(){
        // Visibility is recomputed on every resume, so a change in pro status shows up when the
        // page returns. A non-pro user sees the offer and not the thanks text; a pro user sees the
        // reverse.
        super.onResume();

        // app should be bought
        boolean show = !GarmevioApp.getAppContext().isPro();


        // should be bought
        mProThanksTextView.setVisibility(show ? View.GONE : View.VISIBLE);
        // should be bought
        mGetPro.setVisibility(show ? View.VISIBLE : View.GONE);
        // should be bought
        mForProFeatures.setVisibility(show ? View.VISIBLE : View.GONE);

        // package name contains smartlist
        try{
            // This check runs after the pro-status assignments and overrides them by hiding all
            // three views. Any exception from the lookup is swallowed, which leaves the pro-status
            // choice in place.
            GarmevioApp app = GarmevioApp.getAppContext();
            // GET_META_DATA is requested, but only packageName is read from the result.
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null && packageInfo.packageName != null && packageInfo.packageName.contains("smartlist")){
                mProThanksTextView.setVisibility(View.GONE);
                mGetPro.setVisibility(View.GONE);
                mForProFeatures.setVisibility(View.GONE);
            }
        }catch (Exception e){
            //we do nothing
        }

    }
}
