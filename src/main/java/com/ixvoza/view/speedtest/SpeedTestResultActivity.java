/*
 * Shows the last speed test's download, upload and ping values and units from intent extras, and
 * compares each one that has a feedback extra. Any feedback extra switches to the expanded layout
 * and adds a comparison suffix to the header. Each present feedback extra gets a full bar coloured
 * by its rating, plus a matching sentence. getProgressDrawable and getCompetitionText both use
 * HistoryItemViewBinder.getSpeedRating, so a bar's colour and its text always agree. The click
 * handlers finish the activity, and one opens the history first.
 */
package com.ixvoza.view.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.view.DrawableResources;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.toolbar.ToolbarHelper;
import com.ixvoza.view.util.AppUtils;

public class SpeedTestResultActivity extends Activity {
    /**
     * resultText is reused for each TextView filled in onCreate, and ends up holding the last one.
     */
    TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_speedtest_result);
        // Any exception stops filling the screen at that point and is swallowed, so the activity
        // still opens with whatever was already set.
        try {
            Intent intent = getIntent();
            // This is true if any one of the three extras exists. For example, "st.fb.ping" alone
            // still selects the expanded layout.
            boolean feedbackApplied = intent.hasExtra("st.fb.dl") || intent.hasExtra("st.fb.ul")
                    || intent.hasExtra("st.fb.ping");

            RelativeLayout anchorView = (RelativeLayout) findViewById(IdResources.anchor);

            LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
            RelativeLayout feedbackLayout;
            if (feedbackApplied) {
                feedbackLayout = (RelativeLayout) layoutInflater.inflate(LayoutIds.elem_speedtest_feedback_expanded,
                        null);
            } else {
                feedbackLayout = (RelativeLayout) layoutInflater.inflate(LayoutIds.elem_speedtest_feedback, null);
            }
            // The chosen layout is added under anchor before the findViewById calls below, which
            // look up views inside it.
            anchorView.addView(feedbackLayout);

            resultText = (TextView) findViewById(IdResources.vf_speedtest_header_for_feedback);
            resultText.setText(getString(StringIds.vodafone_result_last_speedtest));

            resultText = (TextView) findViewById(IdResources.vf_speedtest_header_for_feedback);
            // The header takes the formatted time from "st.time.formated" and, when there is
            // feedback, the comparison suffix as well.
            if (feedbackApplied) {
                resultText.setText((getString(StringIds.vodafone_result_last_speedtest)) + " "
                        + (intent.getStringExtra("st.time.formated")) + " "
                        + (getString(StringIds.vodafone_result_last_speedtest_competition)));
            } else {
                resultText.setText((getString(StringIds.vodafone_result_last_speedtest)) + " "
                        + (intent.getStringExtra("st.time.formated")));
            }

            resultText = (TextView) findViewById(IdResources.vf_speedtest_downloadresult_for_feedback);
            // Prefixing "" turns the extra into text. A missing extra is shown as the word "null".
            resultText.setText("" + intent.getStringExtra("st.dl.value"));

            resultText = (TextView) findViewById(IdResources.vf_speedtest_uploadresult_for_feedback);
            resultText.setText("" + intent.getStringExtra("st.ul.value"));

            resultText = (TextView) findViewById(IdResources.vf_speedtest_pingresult_for_feedback);
            resultText.setText("" + intent.getStringExtra("st.ping.value"));

            resultText = (TextView) findViewById(IdResources.vf_speedtest_downloadresult_value_for_feedback);
            resultText.setText("" + intent.getStringExtra("st.dl.unit"));

            resultText = (TextView) findViewById(IdResources.vf_speedtest_uploadresult_value_for_feedback);
            resultText.setText("" + intent.getStringExtra("st.ul.unit"));

            resultText = (TextView) findViewById(IdResources.vf_speedtest_pingresult_value_for_feedback);
            resultText.setText("" + intent.getStringExtra("st.ping.unit"));

            // Each comparison block runs only when its own feedback extra exists. Both the raw
            // value and the feedback value default to 0 when absent.
            if (intent.hasExtra("st.fb.dl")) {
                ProgressBar feedbackBar = (ProgressBar) findViewById(IdResources.bar_fb_download);
                Drawable progressDrawable = getProgressDrawable(intent.getIntExtra("st.dl.raw", 0),
                        intent.getIntExtra("st.fb.dl", 0), false);
                feedbackBar.setProgressDrawable(progressDrawable);
                // With the default maximum of 100, this fills the bar completely, so only its
                // colour carries the rating.
                feedbackBar.setProgress(100);

                TextView txtView = (TextView) findViewById(IdResources.txt_fb_download);
                String explanation = getCompetitionText(intent.getIntExtra("st.dl.raw", 0),
                        intent.getIntExtra("st.fb.dl", 0), false);
                txtView.setText(explanation);
            }
            // Upload repeats the download steps with its own bar, text view and extras.
            if (intent.hasExtra("st.fb.ul")) {
                ProgressBar feedbackBar = (ProgressBar) findViewById(IdResources.bar_fb_upload);
                Drawable progressDrawable = getProgressDrawable(intent.getIntExtra("st.ul.raw", 0),
                        intent.getIntExtra("st.fb.ul", 0), false);
                feedbackBar.setProgressDrawable(progressDrawable);
                feedbackBar.setProgress(100);

                TextView feedbackText = (TextView) findViewById(IdResources.txt_fb_upload);
                String explanation = getCompetitionText(intent.getIntExtra("st.ul.raw", 0),
                        intent.getIntExtra("st.fb.ul", 0), false);
                feedbackText.setText(explanation);
            }
            if (intent.hasExtra("st.fb.ping")) {
                ProgressBar feedbackBar = (ProgressBar) findViewById(IdResources.bar_fb_ping);
                // Ping is the only measurement passed with inverse set to true.
                Drawable progressDrawable = getProgressDrawable(intent.getIntExtra("st.ping.raw", 0),
                        intent.getIntExtra("st.fb.ping", 0), true);
                feedbackBar.setProgressDrawable(progressDrawable);
                feedbackBar.setProgress(100);

                TextView feedbackText = (TextView) findViewById(IdResources.txt_fb_ping);
                String explanation = getCompetitionText(intent.getIntExtra("st.ping.raw", 0),
                        intent.getIntExtra("st.fb.ping", 0), true);
                feedbackText.setText(explanation);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume marks the speed item in the toolbar and sets its title.
        ToolbarHelper toolbarHelper = new ToolbarHelper(this);
        toolbarHelper.setSelectedItem(ToolbarHelper.SPEED);
        toolbarHelper.setTitle(StringIds.vodafone_footer_item_speedtest);
    }

    public void onClickGoBack(View view) {
        finish();
    }

    /**
     * Finishing after starting the history keeps this screen out of the back stack.
     */
    public void onClickStartHistory(View view) {
        Intent intent = new Intent(this, SpeedTestHistoryActivity.class);
        AppUtils.startActivity(this, intent);
        finish();
    }

    /**
     * Restart only finishes this activity; nothing else is started here.
     */
    public void onClickRestart(View view) {
        finish();
    }

    private String getCompetitionText(int speed, int avgSpeed, boolean inverse) {

        String text;
        // Rating 0 selects the worse text and 3 the better one. Any other rating, for example 1 or
        // 2, falls to the comparable text.
        switch (HistoryItemViewBinder.getSpeedRating(speed, avgSpeed, inverse)) {
            case 0:
                text = getString(StringIds.vodafone_result_last_speedtest_competition_worse);
                break;
            case 3:
                text = getString(StringIds.vodafone_result_last_speedtest_competition_better);
                break;
            default:
                text = getString(StringIds.vodafone_result_last_speedtest_competition_comparable);
        }

        return text;
    }

    private Drawable getProgressDrawable(int speed, int avgSpeed, boolean inverse) {

        Drawable progressDrawable;
        // This uses the same mapping as getCompetitionText: 0 is red, 3 is green and anything else
        // is yellow.
        switch (HistoryItemViewBinder.getSpeedRating(speed, avgSpeed, inverse)) {
            case 0:
                progressDrawable = getResources().getDrawable(DrawableResources.drawable_progressbar_red);
                break;
            case 3:
                progressDrawable = getResources().getDrawable(DrawableResources.drawable_progressbar_green);
                break;
            default:
                progressDrawable = getResources().getDrawable(DrawableResources.drawable_progressbar_yellow);
        }

        return progressDrawable;
    }

}
