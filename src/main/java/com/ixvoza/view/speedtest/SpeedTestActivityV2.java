/*
 * An Android screen that runs a speed test through SpeedTestManager in download, upload and ping
 * stages, plus an optional feedback stage, and shows it as a speedometer needle, progress bars and
 * result texts. The manager reports progress through onTestEvent with numeric codes. The activity
 * answers by updating views, adding results as extras to resultIntent, and posting more codes on
 * the manager's handler to chain the stages, for example 100 then 201 then runStep(2), and 200
 * then 312 then runStep(5). Its own Handler, passed to the manager, handles codes 2000, 1002 and
 * 1001: it launches the result screen and later clears the display. State shared across events:
 * lastValue (the rate the needle shows), progressTicks, pingFlag and the reused resultIntent.
 */
package com.ixvoza.view.speedtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tm.core.OptInOutCore;
import com.tm.monitoring.ErrorReporter;
import com.tm.quota.CellInfoEncoder;
import com.tm.speedtest.SpeedTestConfig;
import com.tm.speedtest.SpeedTestConstants;
import com.tm.speedtest.SpeedTestListener;
import com.tm.speedtest.SpeedTestManager;
import com.tm.settings.prefs.CallPreferences;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.toolbar.ToolbarHelper;
import com.ixvoza.view.util.AppUtils;
import com.ixvoza.view.util.DialogUtils;
import com.ixvoza.view.util.ViewConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SpeedTestActivityV2 extends Activity implements Handler.Callback, SpeedTestListener {
	/**
	 * Degrees added to both rotation angles in rotateNeedle when the target rate is below 150000.
	 */
	private static final int angle_Offset = 2;

  // speed widths of the linear scale segments
  private static final float speed2000 = 2000;
  private static final float speed8000 = 8000;
  private static final float speed15000 = 15000;
  private static final float speed25000 = 25000;

  /**
   * Each linear range covers angle_Segment degrees, so the needle reaches -72 at 2000, -54 at
   * 10000, -36 at 25000 and -18 at 50000.
   */
  private static final float angle_Start_1 = -90; // start, for 0-2000
  private static final float angle_Middle_1 = -72; // for 2001-10000
  private static final float angle_Middle_2 = -54; // for 10001-25000
  private static final float angle_Middle_3 = -36; // for 25001-50000
  private static final float angle_Segment = 18; // angle range of each linear segment

  /**
   * Set in an instance initializer, so it exists before onCreate; resetStartButton reattaches it
   * after a run or after a refused start.
   */
  View.OnClickListener startClickListener;
	{
		startClickListener = new RoamingWarningClickListener(this);
	}

	ImageView needleImage, speedoImage;
	Animation needleAnimation;
	TextView numberText;
	Handler handler;
	/**
	 * Toggled by the ping blink codes: true means the next blink fills the ping bar.
	 */
	private boolean pingFlag = true;
	SpeedTestManager testManager;

	/**
	 * Rate the needle was last set to, used as the start angle of the next rotation; reset to 0
	 * when a stage ends.
	 */
	int lastValue;
	long lastUpdateTime;
	AlertDialog dialog;
	private Intent resultIntent;
	PowerManager.WakeLock wakeLock;

	/**
	 * Count of wait-for-server updates; 40 ticks fill the bar to 100 percent.
	 */
	int progressTicks = 0;
	/**
	 * Set in onCreate so that only the first onResume afterwards posts code 101.
	 */
	boolean pendingStart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Records how far setup got, so the failure path can report the step.
		int debugStep = 0;
		SpeedTestConfig config = new SpeedTestConfig();
		config.setDownloadEnabled(true);
		config.setUploadEnabled(true);
		config.setPingEnabled(true);
		config.setServerLookupEnabled(true);
		config.setLoggingEnabled(false);
		config.setBackgroundMode(false);
		config.setRoamingAllowed(false);
		config.setResultUploadEnabled(true);
		config.setDebugMode(false);

		// The manager gets this activity's handler and listener before the views exist; prepare()
		// runs before super.onCreate.
		handler = new Handler(this);
		testManager = SpeedTestManager.getInstance(getApplicationContext(), config, this.handler);
		testManager.setListener(this);
		testManager.prepare();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activity_speedtest_v2);
		try {
			AppUtils.init();
			resultIntent = new Intent(this.getApplicationContext(),
					SpeedTestResultActivity.class);
			debugStep = 100;
			PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
			if (null != pm) {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"VF.SpeedTest");
			}
			debugStep = 101;
			needleImage = (ImageView) findViewById(IdResources.needle);
			speedoImage = (ImageView) findViewById(IdResources.speedo);
			// Posting to the view defers the task until the view is attached, when sizes such as
			// getHeight are known.
			this.speedoImage.post( new SpeedTestTask(this));
			numberText = (TextView) findViewById(IdResources.numbercontainerText);
			pendingStart = true;
		}catch (final Exception ex) {
			(new StringBuilder( "SpeedTest.onCreate() debugFlag=")).append(String.valueOf(debugStep));
			// Any setup failure closes the screen instead of leaving it half built.
			finish();
		}
	}

	/**
	 * Maps a rate to a needle angle in degrees: four linear ranges, then a logarithmic tail.
	 * Example: 1000 gives -90 + 1000 * 18 / 2000 = -81; 6000 gives -72 + 3999 * 18 / 8000, about
	 * -63.0; 100000 gives (log2(2/3) + 1.585) * 18 / 1.585 - 18, about -6.6.
	 */
	private static float speedToAngle(final int speed) {
    float angle = 0f;

    // log2 of the speed range covered by the logarithmic part of the scale
    double tailDoublings = (Math.log(150000f / 50000f)/Math.log(2.0d));

    // Ranges are inclusive at the top, so 2000 maps to -72, the same angle where the next range
    // starts at 2001.
    if (speed <= 2000) {
      angle = angle_Start_1 + speed * (angle_Segment / speed2000);
    } else if (speed > 2000 && speed <= 10000) {
      angle = angle_Middle_1 + (speed - 2001) * (angle_Segment / speed8000);
    } else if (speed > 10000 && speed <= 25000) {
      angle = angle_Middle_2 + (speed - 10001) * (angle_Segment / speed15000);
    } else if (speed > 25000 && speed <= 50000) {
      angle = angle_Middle_3 + (speed - 25001) * (angle_Segment / speed25000);
    } else {
      // Logarithmic tail from -18 degrees at 50000, where the last linear segment ends, to 0 at
      // 150000: each doubling of the rate adds 18 / tailDoublings, about 11.4 degrees, since
      // tailDoublings = log2(150000 / 50000), about 1.585.
      angle = (float) ((Math.log(speed / 150000.0f)/Math.log(2.0d) + tailDoublings) * angle_Segment / tailDoublings) + angle_Middle_3 + angle_Segment;
    }

		return angle;
	}

	/**
	 * Section 0 is the download bar, 1 upload and 2 ping; any other section value is ignored.
	 */
	private void setBarProgress(final int amount, final int section) {
		if (section == 0) {
			ProgressBar bar = (ProgressBar) findViewById(IdResources.bar_0);
			bar.setProgress(amount);
		} else if (section == 1) {
			ProgressBar bar = (ProgressBar) findViewById(IdResources.bar_1);
			bar.setProgress(amount);
		} else if (section == 2) {
			ProgressBar bar = (ProgressBar) findViewById(IdResources.bar_2);
			bar.setProgress(amount);
		}
	}

	/**
	 * Blank or null texts count as absent, and a separator of two CRLF pairs is added only when
	 * both are present. Example: ("  a ", null) gives "a"; ("a", "b") gives "a", two line breaks,
	 * then "b".
	 */
	static String joinTexts(String textA, String textB) {
		String result = "";
		boolean isValidA = (textA != null && textA.trim().length() > 0);
		boolean isValidB = (textB != null && textB.trim().length() > 0);

		if (isValidA) {
			result += textA.trim();
		}

		if (isValidA && isValidB) {
			result += "\r\n\r\n";
		}

		if (isValidB) {
			result += textB.trim();
		}

		return result;
	}

	/**
	 * Clears the listener and leaves the button pressed but still enabled, unlike startTest, which
	 * also disables it.
	 */
	final void disableStartButton() {
		Button startButton = (Button) findViewById(IdResources.button_start);
		startButton.setPressed(true);
		startButton.setOnClickListener(null);
	}

	final void resetStartButton() {
		Button startButton = (Button) findViewById(IdResources.button_start);
		startButton.setPressed(false);
		startButton.setEnabled(true);
		startButton.setOnClickListener(startClickListener);
	}

	/**
	 * Sizes the scale image to 1.07 times the speedometer height, for example 500 px gives 535 px.
	 * Any exception only builds a message.
	 */
	final void adjustLayoutSpeedometer() {
		try {
			int height = speedoImage.getHeight();
			ImageView scaleImage = (ImageView) findViewById(IdResources.speedoScale);
			ViewGroup.LayoutParams lp = scaleImage.getLayoutParams();
			lp.height = (int) (height * 1.07f);
			scaleImage.setLayoutParams(lp);
			scaleImage.invalidate();
		} catch (Exception e) {
			new StringBuilder("adjustLayoutSpeedometer(): ").append(e.getMessage()).append("; ")
					.append(e.getStackTrace());
		}
	}

	/**
	 * Animates at most once per 100 ms of elapsed real time. Callers store the new rate in
	 * lastValue even when the animation is skipped, so the next rotation starts from that rate.
	 */
	private void updateNeedleThrottled(final int from, final int to) {
		final long now = SystemClock.elapsedRealtime();
		if ((now - lastUpdateTime) >= 100) {
			lastUpdateTime = now;
			this.rotateNeedle(from, to);
		}
	}

	/**
	 * Clears result texts, bars and the tick counter, and shows the result table again. Any
	 * exception, for example from a missing view, is ignored, so lifecycle methods can call it at
	 * any time.
	 */
	final void resetResults() {
		try {
			((TextView) findViewById(IdResources.vf_speedtest_downloadresult)).setText("");
			((TextView) findViewById(IdResources.vf_speedtest_uploadresult)).setText("");
			((TextView) findViewById(IdResources.vf_speedtest_pingresult)).setText("");
			((ProgressBar) findViewById(IdResources.bar_wait_for_server)).setProgress(0);
			progressTicks = 0;
			((TableLayout) findViewById(IdResources.resultBar_values)).setVisibility(View.VISIBLE);
			((TableLayout) findViewById(IdResources.resultBar_wait_for_server)).setVisibility(View.INVISIBLE);
			((ProgressBar) findViewById(IdResources.bar_wait_for_server)).setProgress(0);
			((ProgressBar) findViewById(IdResources.bar_0)).setProgress(0);
			((ProgressBar) findViewById(IdResources.bar_1)).setProgress(0);
			((ProgressBar) findViewById(IdResources.bar_2)).setProgress(0);
			// Zero formatted with the US pattern shows as "00.000".
			numberText.setText(speedFormat.format(0.0));
		} catch (Exception e) {
		}
	}

	/**
	 * Turns the needle from one rate's angle to another's and shows the target rate divided by
	 * 1000. For example 12345 shows "12.345".
	 */
	private void rotateNeedle(int from, int to) {
		int size1 = 0;
		int size2 = 0;

		int offset = 0;
		if (to < 150 * 1000)
			offset = angle_Offset;

		numberText.setText(speedFormat.format(to / 1000.0f).toString());
		float fromAngle = speedToAngle(from) + offset;
		float toAngle = offset + speedToAngle(to);
		// Makes the needle view square, using its smaller side, before building the rotation.
		size1 = Math.min(needleImage.getWidth(), needleImage.getHeight());
		size2 = Math.min(needleImage.getWidth(), needleImage.getHeight());

		ViewGroup.LayoutParams lp = needleImage.getLayoutParams();
		lp.height = size2;
		lp.width = size1;

		needleImage.setLayoutParams(lp);
		needleImage.invalidate();

		size1 = Math.min(this.needleImage.getWidth(), this.needleImage.getHeight());
		int pivotY = Math.min(this.needleImage.getWidth(), this.needleImage.getHeight());

		// Pivot is given in absolute pixels at (side, side), the bottom-right corner of the square
		// needle view.
		this.needleAnimation = new RotateAnimation(fromAngle, toAngle, size1, pivotY);
		this.needleAnimation.setStartOffset(0);
		this.needleAnimation.setDuration(20);
		// Keeps the needle at the end angle after the short 20 ms animation, so the next rotation
		// continues from where this one stopped.
		this.needleAnimation.setFillAfter(true);
		this.needleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.accelerate_decelerate_interpolator));

		this.needleImage.startAnimation(needleAnimation);
	}

	private void setPingSkipped() {
		((TextView) findViewById(IdResources.vf_speedtest_pingresult)).setText("skipped");
	}

	/**
	 * Steps the needle down after a stage. It posts code 20 for each NEEDLE_STEPS value strictly
	 * below the last rate posted, so the posted rates only fall, 100 ms apart. After the last step
	 * it waits 1000 ms more and posts final_msg, but only if final_msg is positive.
	 */
	private void sendResultMessages(int measuredRate, int final_msg) {
		int msgDelay = 0;
		int prevRate = measuredRate;

		// step the needle down to zero
		for (int stepRate : SpeedTestConstants.NEEDLE_STEPS) {
			if (stepRate < prevRate) {
				Message msg = this.testManager.getHandler().obtainMessage(20,
						Integer.valueOf(stepRate));
				this.testManager.getHandler().sendMessageDelayed(msg, msgDelay);
				msgDelay += 100;
				prevRate = stepRate;
			}
		}

		if (final_msg > 0) {
			this.testManager.getHandler().sendEmptyMessageDelayed(final_msg,
					msgDelay + 1000);
		}
	}

	/**
	 * Code 1 at once, then code 21 one second later, whose case clears the results and ends the
	 * test.
	 */
	private void sendCompletionMessages() {
		this.testManager.getHandler().sendEmptyMessage(1);
		this.testManager.getHandler().sendEmptyMessageDelayed(21, 1000);
	}

	/**
	 * Returns the needle to zero, re-enables starting and releases the screen wake lock if held.
	 */
	private void finishTest() {
		rotateNeedle(lastValue, 0);
		lastValue = 0;
		resetStartButton();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onTestEvent(int code, int progress, int rate) {
	  switch (code) {
		// Manager asks to begin; runs step 1 and clears the previous display.
		case 10:
			this.testManager.runStep(1);
			resetResults();
			break;

		// Moves the needle, then falls through to advance the wait-for-server bar as well.
		case 11:
			this.rotateNeedle(this.lastValue, rate);
			this.lastValue = rate;
			// fall through
		case 1001: {
			// Integer percentage of 40 ticks; for example 20 ticks give 50, and from 41 ticks on
			// it is capped at 100.
			int percent = progressTicks * 100 / 40;
			ProgressBar waitBar = (ProgressBar) findViewById(IdResources.bar_wait_for_server);
			TextView waitText = (TextView) findViewById(IdResources.speedo_bar_wait_for_txt);
			if (percent <= 100) {
				waitBar.setProgress(percent);
				waitText.setText(percent + "%");
			} else {
				waitBar.setProgress(100);
				waitText.setText("100%");
			}
			progressTicks++;
			break;
		}

		// Download progress: fills bar 0 and moves the throttled needle.
		case 102:
		case 103:
			this.setBarProgress(progress, 0);
			this.updateNeedleThrottled(this.lastValue, rate);
			this.lastValue = rate;
			break;

		case 20:
			this.rotateNeedle(this.lastValue, rate);
			this.lastValue = rate;
			break;

		// Download finished. On success it stores the raw rate, formatted value and unit for the
		// result screen, steps the needle down and then posts 201 to start the upload. On error or
		// abort it marks upload and ping as skipped and ends the test.
		case 100:
			int downloadRate = this.testManager.getDownloadRate();
			TextView downloadText = (TextView) findViewById(IdResources.vf_speedtest_downloadresult);
			if (this.testManager.getErrorCode() == 0
					&& this.testManager.isAborted() == false) {
				double value = AppUtils.toDisplayRate((float) this.testManager
						.getDownloadRate());
				String valueFormated = this.mbpsFormat.format(value);
				String unit = AppUtils.getRateUnit();
				downloadText.setText(valueFormated + " " + unit);
				this.resultIntent.putExtra("st.dl.raw",
						this.testManager.getDownloadRate());
				this.resultIntent.putExtra("st.dl.value", valueFormated);
				this.resultIntent.putExtra("st.dl.unit", unit);
				this.sendResultMessages(downloadRate, 201);
			} else {
				this.sendResultMessages(downloadRate, -1);
				downloadText.setText("error");
				((TextView) findViewById(IdResources.vf_speedtest_uploadresult)).setText("skipped");
				this.setPingSkipped();
				this.sendCompletionMessages();
			}
			break;

		// Upload finished; on success the step-down ends with 312, which runs step 5, otherwise
		// ping is skipped and the test ends.
		case 200:
			this.rotateNeedle(this.lastValue, 0);
			int uploadRate = this.testManager.getUploadRate();
			TextView uploadText = (TextView) findViewById(IdResources.vf_speedtest_uploadresult);
			if (this.testManager.getErrorCode() == 0
					&& this.testManager.isAborted() == false) {
				double value = AppUtils.toDisplayRate(
						(float) this.testManager.getUploadRate());
				String valueFormated = this.mbpsFormat.format(value);
				String unit = AppUtils.getRateUnit();
				uploadText.setText(valueFormated + " " + unit);
				this.resultIntent.putExtra("st.ul.raw",
						this.testManager.getUploadRate());
				this.resultIntent.putExtra("st.ul.value", valueFormated);
				this.resultIntent.putExtra("st.ul.unit", unit);
				this.sendResultMessages(uploadRate, 312);
			} else {
				this.sendResultMessages(uploadRate, -1);
				uploadText.setText("error");
				this.setPingSkipped();
				this.sendCompletionMessages();
			}
			break;

		case 21: // reset the activity and end the speed test
			this.resetResults();
			this.finishTest();
			break;

		case 101:
			this.finishTest();
			break;

		case 202:
		case 203:
			this.setBarProgress(progress, 1);
			this.updateNeedleThrottled(this.lastValue, rate);
			this.lastValue = rate;
			break;

		case 201: // reset the needle value and start the next step
			this.lastValue = 0;
			this.testManager.runStep(2);
			break;

		case 313:
			this.setBarProgress(progress, 2);
			break;

		// If aborted, ping is reported as an error; otherwise code 301 starts the ping bar
		// blinking 100 ms later.
		case 310:
			if (this.testManager.isAborted()) {
				((TextView) findViewById(IdResources.vf_speedtest_pingresult)).setText("error");
				this.sendCompletionMessages();
			} else {
				this.testManager.getHandler().sendEmptyMessageDelayed(301,100);
			}
			break;

		// Ping finished. The && binds tighter than ||, so it is an error when both ping codes are
		// non-zero, or when the test was aborted.
		case 300:
			this.pingFlag = true;
			TextView pingText = (TextView) findViewById(IdResources.vf_speedtest_pingresult);
			if (this.testManager.getPingErrorCode() != 0
					&& this.testManager.getPingResultCode() != 0
					|| this.testManager.isAborted() == true) {
				pingText.setText("error");
				this.sendCompletionMessages();
			} else {
				int finalPing = this.testManager.getPing();
				// Uses the minimum ping when the measured one is 0 or above a positive minimum.
				// Example: ping 45 and minimum 38 show "38 ms".
				if (finalPing == 0 || ((this.testManager.getMinPing() > 0) && (finalPing > this.testManager.getMinPing()))) {
					finalPing = this.testManager.getMinPing();
				}
				pingText.setText(String.valueOf(finalPing) + " ms");
				this.resultIntent.putExtra("st.ping.raw", finalPing);
				this.resultIntent.putExtra("st.ping.value", String.valueOf(finalPing));
				this.resultIntent.putExtra("st.ping.unit", "ms");
				this.testManager.getHandler().sendEmptyMessage(1);
				this.testManager.getHandler().sendEmptyMessageDelayed(101, 1000);
				// attach network type to the result
				ConnectivityManager conMgr = (ConnectivityManager) ErrorReporter.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				if (activeNetwork != null) {
					this.resultIntent.putExtra("st.network.type", activeNetwork.getTypeName().toString());
				}
				
				// With feedback enabled, a cancelable wait dialog is shown and code 600 is posted;
				// otherwise the result screen opens one second later through code 1002.
				if (CellInfoEncoder.isFeedbackEnabled()) {
					dialog = DialogUtils.createWaitDialog(this, new CancelTestClickListener(this));
					dialog.show();
					this.testManager.getHandler().sendEmptyMessage(600);
				} else {
					this.handler.sendEmptyMessageDelayed(1002,1000);
				}
			}
			break;

		// Resets the ping bar and flag, then falls through, so these codes always end with a full
		// bar and pingFlag false.
		case 302:
		case 304:
			this.setBarProgress(0, 2);
			this.pingFlag = true;
			// fall through
		case 301:
		case 303:
			// let the ping bar blink
			if (this.pingFlag) {
				this.setBarProgress(100, 2);
			} else {
				this.setBarProgress(0, 2);
			}
			// Each blink code inverts the bar, so repeated codes make it blink.
			this.pingFlag = !this.pingFlag;
			break;

		case 312:
			this.testManager.runStep(5);
			break;

		// Start request. On a network that is not both trusted and unmetered, a dialog may be
		// shown first. The break inside the dialog branch leaves the switch, so runStep(8) is
		// reached only when no dialog is shown.
		case 1000:
			if (!CellInfoEncoder.isTrustedNetwork() || !CellInfoEncoder.isUnmeteredConnection()) {
				boolean ocsOptInFlag = OptInOutCore.isOptedIn();
				String disclaimerText = null;
				String sddsText = null;
				if (!ocsOptInFlag ) {
					disclaimerText = SpeedTestUtils
							.getStartServiceSummary(getApplicationContext());
				}
				
				boolean hasSdds = CallPreferences.isSddsEnabled();
				if (hasSdds) {
					sddsText = SpeedTestUtils
							.getSpeedoHint(getApplicationContext());
					// A blank hint counts as no hint, so it alone does not cause the dialog.
					hasSdds = !(sddsText == null || sddsText.trim().length() == 0);
	
					// reset the flag
					SpeedTestUtils.resetSddsFlag();
				}
	
				String alertText = SpeedTestActivityV2.joinTexts(disclaimerText, sddsText);
	
				// The dialog appears when there is a hint or the user has not opted in.
				if (hasSdds || !ocsOptInFlag) {
					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							this);
	
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View popUpLayout = inflater.inflate(LayoutIds.dialog_speed_warning,
							(ViewGroup) findViewById(IdResources.layout_root));
	
					final AlertDialog alertDialog = alertBuilder.create();
					alertDialog.setView(popUpLayout, 0, 0, 0, 0);
					alertDialog.setCancelable(false);
	
					// get the views
					TextView warningText = (TextView) popUpLayout
							.findViewById(IdResources.txt_1);
					if (warningText != null) {
						warningText.setText(alertText);
					}
					View doNotAskAgain = popUpLayout
							.findViewById(IdResources.button_do_not_ask_again);
					View popUpOkButton = popUpLayout
							.findViewById(IdResources.button_ok);
					View popUpCancelButton = popUpLayout
							.findViewById(IdResources.button_cancel);
	
					// event handlers
					if (popUpOkButton != null) {
						popUpOkButton.setOnClickListener(new ConsentClickListener(
								this, ocsOptInFlag, popUpOkButton,
								alertDialog));
					}
	
					if (doNotAskAgain != null) {
						// The do-not-ask-again control is hidden when not opted in and shown only
						// for users who have opted in.
						if (!ocsOptInFlag) { // don't show checkbox
							doNotAskAgain.setOnClickListener(null);
							doNotAskAgain.setVisibility(View.GONE);
						} else { // show checkbox
							doNotAskAgain.setVisibility(View.VISIBLE);
	
							doNotAskAgain
									.setOnClickListener(new DeclineConsentClickListener(
											this, ocsOptInFlag,
											doNotAskAgain, alertDialog));
						}
					}
	
					if (popUpCancelButton != null) {
						popUpCancelButton
								.setOnClickListener(new RetryClickListener(
										this, popUpCancelButton, alertDialog));
					}
	
					alertDialog.show();
					break;
				}
			}
			this.testManager.runStep(8);
			break;

		// Feedback result: acts only while the wait dialog is showing. Feedback rates are added
		// only when an id is present and the result is valid; then the result screen opens.
		case 601:
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.cancel();
				this.handler.sendEmptyMessage(1);
				this.handler.sendEmptyMessage(101);
				if ((this.testManager.fbId != null) && this.testManager.fbId.length() != 0) {
					if (this.testManager.fbValid) {
						this.resultIntent.putExtra("st.fb.dl",this.testManager.fbDownload);
						this.resultIntent.putExtra("st.fb.ul",	this.testManager.fbUpload);
						this.resultIntent.putExtra("st.fb.ping", this.testManager.fbPing);
					}
				}
				this.handler.sendEmptyMessage(1002);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles messages posted to this activity's handler and returns true for every code,
	 * including ones it ignores.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case 2000:
			Bundle data = msg.getData();
			if (null != data) {
				// A JSON parse failure is logged, and the notification config is left as it was.
				if (data.containsKey("SPEEDTEST_DISCLAIMER_TEXT")) {
					try {
						JSONObject jsonData = new JSONObject(data.getString("SPEEDTEST_DISCLAIMER_TEXT"));
						SpeedTestUtils.parseNotificationConfig(jsonData);
					} catch (Exception ex) {
						OptInOutCore.logError(ex);
					}
				}
			}
			break;

		case 1002:
			// start result activity
			AppUtils.launch(this, resultIntent);
			// The display is cleared 3 seconds after the result screen opens, through code 1001.
			this.handler.sendEmptyMessageDelayed(1001,3000);
			break;

		case 1001:
			resetResults();
			break;

		default:
			break;

		}
		return true;
	}

	/**
	 * Begins a run: it sets the timestamp and removes feedback extras left from a previous run,
	 * since resultIntent is reused. Without a data connection it shows an alert and re-enables the
	 * button instead of starting.
	 */
	final void startTest() {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Date date = new Date();
		this.resultIntent.putExtra("st.time.formated",
				"" + dateFormatter.format(date));
		this.resultIntent.removeExtra("st.fb.dl");
		this.resultIntent.removeExtra("st.fb.ul");
		this.resultIntent.removeExtra("st.fb.ping");

		if (!CellInfoEncoder.isDataConnected()) {
			DialogUtils
					.showAlert(this, this
							.getString(StringIds.vodafone_speedo_alert_no_dataconnection_title), this
							.getString(StringIds.vodafone_speedo_alert_no_dataconnection_text),
							DialogUtils.getDefaultListener(), ViewConstants.ALERT_STYLE);

			resetStartButton();
			return;
		}

		resetResults();

		Button startButton = (Button) findViewById(IdResources.button_start);
		startButton.setPressed(true);
		startButton.setEnabled(false);
		startButton.setOnClickListener(null);
		((TableLayout) findViewById(IdResources.resultBar_values)).setVisibility(View.INVISIBLE);
		((TableLayout) findViewById(IdResources.resultBar_wait_for_server)).setVisibility(View.VISIBLE);
		((ProgressBar) findViewById(IdResources.bar_wait_for_server)).setProgress(0);

		this.testManager.runStep(0);

		if (wakeLock != null && (!wakeLock.isHeld())) {
			// The 2-minute timeout lets the lock release on its own even if the test never reaches
			// finishTest.
			wakeLock.acquire(1000 * 60 * 2);
		}
	}

	public void onClickStartHistory(View v) {
		AppUtils.launch(this, new Intent(this, SpeedTestHistoryActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stamps the time of every resume, so the result screen gets the latest one.
		resultIntent.putExtra("st.time.timestamp", System.currentTimeMillis());
		if (this.pendingStart) {
			this.testManager.getHandler().sendEmptyMessageDelayed(101, 20);
			this.pendingStart = false;
		}
		
		new ToolbarHelper(this).setSelectedItem(ToolbarHelper.SPEED);
		
		resetResults();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen stops the manager and drops the wake lock, so a test does not keep
		// running unseen.
		testManager.stop();
		resetResults();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resetResults();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.dialog != null && this.dialog.isShowing() == true) {
			this.dialog.dismiss();
		}
		this.dialog = null;
		// Aborts any running test before releasing and stopping the manager.
		this.testManager.abort();
		this.testManager.release();
		this.testManager.stop();
	}

	private final int defaultDelay = 1000;
	/**
	 * US symbols make the needle readout always use a dot as the decimal separator.
	 */
	private DecimalFormat speedFormat = new DecimalFormat("#00.000",
			new DecimalFormatSymbols(Locale.US));
	/**
	 * Uses the default locale with one decimal, for example 12.34 gives "12.3".
	 */
	private DecimalFormat mbpsFormat = new DecimalFormat("##0.0");

}
