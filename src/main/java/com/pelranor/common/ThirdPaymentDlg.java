/*
 * All views are built at construction. Back presses and outside taps do nothing, so the dialog
 * closes only through a button or code.
 */
package com.pelranor.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The caution text, one button per digit of strBtnOrder (pay type 1 to 4) in that order, and cancel.
 */
public class ThirdPaymentDlg extends Dialog {
	private static final String[] PAY_NAMES = {"Alipay", "YeePay", "WeChat", "Web"};

	public interface PayDlgListener {
		void OnBtnCancel();
		void OnBtnPay(int iPayType);
	}

	public ThirdPaymentDlg(Context context, String strBtnOrder, String strCaution, final PayDlgListener listener) {
		super(context);
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView caution = new TextView(context);
		caution.setText(strCaution);
		layout.addView(caution);
		for (int i = 0; i < strBtnOrder.length(); i++) {
			// Each character is turned into a pay type by subtracting '0', e.g. '3' gives 3 and
			// PAY_NAMES[2]. The digits must therefore be 1 to 4.
			final int iPayType = strBtnOrder.charAt(i) - '0';
			layout.addView(MakeButton(context, PAY_NAMES[iPayType - 1], new Runnable() {
				public void run() {
					listener.OnBtnPay(iPayType);
				}
			}));
		}
		layout.addView(MakeButton(context, "Cancel", new Runnable() {
			public void run() {
				listener.OnBtnCancel();
			}
		}));
		setContentView(layout);
	}

	private Button MakeButton(Context context, String strText, final Runnable onClick) {
		Button button = new Button(context);
		button.setText(strText);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so it is already closing when
				// the listener acts, for example by opening another dialog.
				dismiss();
				onClick.run();
			}
		});
		return button;
	}
}
