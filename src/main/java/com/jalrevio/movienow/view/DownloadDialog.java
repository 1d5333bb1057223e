/*
 * A dialog that cannot be cancelled and shows a numeric progress bar from its own layout; the
 * caller pushes values in with setProgress.
 */
package com.jalrevio.movienow.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jalrevio.movienow.R;

public class DownloadDialog extends AlertDialog {

	private NumberProgressBar progressBar;

	public DownloadDialog(@NonNull Context context) {
		super(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), R.layout.view_down_dialog, null);
		setContentView(view);
		// Back presses and outside touches no longer dismiss the dialog, so the caller must
		// dismiss it.
		setCancelable(false);
		// The bar is assigned only here, so setProgress works only after the dialog has been
		// created, for example after show().
		progressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}
}
