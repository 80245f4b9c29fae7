/*
 * Builds and shows an alert with a fixed title, and a message and tone chosen by msgtype: 0 for
 * Bluetooth disabled, 1 for no Bluetooth device, 2 for no paired device. The dialog that appears
 * comes from the Builder, not from this instance.
 */
package com.ralderel.sonarmite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class ExitDialog extends AlertDialog {

	
	protected ExitDialog(Context mycontext, int msgtype) {
		super(mycontext);
		final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,100);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mycontext);
		alertDialog.setTitle("SonarMite App");
		switch(msgtype) {
		case 0:
			alertDialog.setMessage("Bluetooth is disabled !");
			tg.startTone(ToneGenerator.TONE_PROP_ACK);
			break;
		case 1:
			alertDialog.setMessage("No Bluetooth device available !");
			tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
			break;
		case 2:
			alertDialog.setMessage("No Paired Device !");
			tg.startTone(ToneGenerator.TONE_PROP_NACK);
			break;
		}
		alertDialog.setCancelable(true);
		alertDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog shown = alertDialog.create();
		// Both Ok and the back key dismiss the dialog, and dismissal releases the tone generator.
		// Any other msgtype shows no message and plays no tone.
		shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				tg.release();
			}
		});
		shown.show();
	}

}
