package com.ixvoza.view.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;

/**
 * Builds the app's dialogs from dialog_general, dialog_general_stretched and
 * dialog_speed_wait_for_feedback. The dialog shown last is kept as currentDialog, so that button
 * listeners can close it.
 */
public final class DialogUtils {

	static AlertDialog currentDialog;

	private DialogUtils() {
	}

	public static int getDialogStyle() {
		return android.R.style.Theme_Material_Light_Dialog_Alert;
	}

	/**
	 * Two buttons: ok (button_ok) and cancel (button_cancel). The dialog cannot be cancelled with
	 * the back key, so one of the two listeners always runs.
	 */
	public static void showDialog(Activity activity, String title, String msg, View.OnClickListener ok, View.OnClickListener cancel, int type) {
		View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_general, null);
		view.findViewById(IdResources.button_ok_only).setVisibility(View.GONE);
		view.findViewById(IdResources.button_ok).setOnClickListener(ok);
		view.findViewById(IdResources.button_cancel).setOnClickListener(cancel);
		show(new AlertDialog.Builder(activity, getDialogStyle()).setTitle(title).setMessage(msg).setView(view).setCancelable(false));
	}

	/**
	 * One button (button_ok_only).
	 */
	public static void showDialog(Activity activity, String title, String msg, View.OnClickListener ok, int type) {
		View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_general, null);
		view.findViewById(IdResources.button_ok).setVisibility(View.GONE);
		view.findViewById(IdResources.button_cancel).setVisibility(View.GONE);
		view.findViewById(IdResources.button_ok_only).setOnClickListener(ok);
		show(new AlertDialog.Builder(activity, getDialogStyle()).setTitle(title).setMessage(msg).setView(view));
	}

	public static void showAlert(Activity activity, String title, String msg, View.OnClickListener ok, int type) {
		showDialog(activity, title, msg, ok, type);
	}

	/**
	 * The content above the buttons of dialog_general_stretched, whose one button closes the
	 * dialog.
	 */
	public static void showCustomDialog(Activity activity, View content, int style, int type) {
		View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_general_stretched, null);
		view.findViewById(IdResources.button_ok).setVisibility(View.GONE);
		view.findViewById(IdResources.button_cancel).setVisibility(View.GONE);
		view.findViewById(IdResources.button_ok_only).setOnClickListener(getDefaultListener());
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(content);
		box.addView(view);
		show(new AlertDialog.Builder(activity, style).setView(box));
	}

	/**
	 * Not shown and not kept as currentDialog: the caller shows, cancels and dismisses it.
	 */
	public static AlertDialog createWaitDialog(Activity activity, View.OnClickListener cancel) {
		View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_speed_wait_for_feedback, null);
		view.findViewById(IdResources.button_cancel_only).setOnClickListener(cancel);
		return new AlertDialog.Builder(activity, getDialogStyle()).setView(view).setCancelable(false).create();
	}

	public static View.OnClickListener getDefaultListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		};
	}

	public static View.OnClickListener getDefaultOptions() {
		return getDefaultListener();
	}

	public static void dismissDialog() {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
	}

	private static void show(AlertDialog.Builder builder) {
		currentDialog = builder.create();
		currentDialog.show();
	}
}
