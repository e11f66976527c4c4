package com.peldelix.sdk.UI.notifications;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.view.View;

import com.peldelix.sdk.UI.notification.Notification;

@SuppressLint("ViewConstructor")
public class ChatNotification extends Notification
{
    /**
     * When answerable, Accept and Deny form a row below the message. Otherwise there are no
     * buttons.
     */
    public ChatNotification(String message,boolean answerable)
    {

		super(0xFF25C86A, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMDIvMDMvMTSFgaz/AAAFK0lEQVR4nO2abUxbVRjH/5fSjmLb8Q6r8lqhRTOMwy2YuA+6RaPRLRoTNjPmmGzgAiyIwcUvssUPRiXiYCC4DUHigjExjBmVZIvbosGgJNuCtLzJGHYgMEqpa+3b9ZMkOsY55/Z2UHJ+H9vnLb/03vQ+5wqZPYdEcO5K2EoPsNrhgghwQQS4IAJcEAEuiAAXRIALIsAFEeCCCHBBBLggAlwQAS6IABdEgAsiwAURCF/pAeQmSRWFiuQXsD36EWgVakz8PYuvZ35Gk/V7uP1e5nrCWlq5ZqgT0Z5dgTil9o7vfl0YQaG5Di6/h6nmmrnEUiPi0WoqX1IOAORqDSjWP8Ncd00ISlJFoTW7HImqqGXjXorPY64d8oISVOvRnl0BvSqGGLtBFc1cP6QFxSg1OG0qRUpEHFX8nNfB3CNkBWkVanxmKkeWWk+d0znTy9wnJAVpFWq0mEphiryfOmfwthXHJ84x9wo5QeowFU5kHUSOJo06Z9w1gz4DH2HaY9dUs+QEaQUwlGXWYTHdUbqnCm3DfstdZh02yT3DQlBCiEMHxj24qnojdQ505557BmoxbhrJqDeq16QAAHvZRTgudhc6pw5rwOF5npcd00H3F/yw6oqLBybNBlYHx6JYeckRpyTAQ/zfwQIqE7Px864LdQ5Cz4nCgY+xuBtqywzSBK0PToHR9N3I16pW/ysx25B5XArpj3zsgwGAEdSXsTuhK3U8Q6fC/vN9bLJASRcYrlaA+oyD/xHDgDk6Yw489AbSCI8D9FSmbwDhRu2Uce7/B4UWU7gimNMlv7/wizo8APPQyEsnZYSEYf27IqAJRXrn2Z68nb5PThoaUTfwmhAfZeCWdBjWsOy36dExKHFVIYYpUbSQPuSnkRl8k7qeK/oQ+nQp+ixWyT1I8EsSIBAjDGok9CWfZhZ0iuJW/F26svU8V7Rh7Khk7hk62fqwwKzINprPEutZ5K0I24z3knLp57DDxFVI224P3cVOkcKzIIarN9Rx2ap9ThlLIVWoV427tmYTXjf8CrVrxMARIioGmnFudlfqGeRCrOgS7Z+fHijkzr+4fuS0WK6u6Rt0TmoeXAfwijlAMDRsQ6clbC6kIKkf9LN1m40/EH/S8rRpC0pKU9nxPHM1xAuKKhrHRv7El9MXaaODxTJjxq1E11otnZTx+do0tBkLIE6TAUA2KLLRLPxdSgF+v+qNTc60T51kXnWQFDEFm2ulpr8k92CWKUOGzWpVPH6dTF4VJuBm+45NGaVIFKxjrpX3cQ3TPc/uQj4XEyAgGPpu5Cf8IRcM91Bs7Wb6b4nJwE/zYsQUT3Wga7Z4Nw0P5/8YcXkADKtO3yiH1Ujbfj2Vp8c5RY58+dlvHv9K1lrsiLbPsgn+vHmcCsuzF2Tpd7ZmV5U/94BESt7Mi7rwswjelE2dBI/zpsDqtM124u3RttWXA4QhI2iR/Ti0GATeuyDkvIvzF3DkZF2+ES/zJNJIygrV6ffjWJLI64y7mYu2vpRNnQSHpH9NZVgEbSdtNPvRqG5nlpSj30Q5atMDhDkpf2Cz4kiSwMGncuvQPsWRlFsaYTT7w7mOJII+qmGzfsX9i6zRL/iGMMBS8OqlAPco2OfWx4Hdv1Wg9M3zy8u9ac9djRZu1EwUIsFn/NejCGJNfUKXjBY9QeHKw0XRIALIsAFEeCCCHBBBLggAlwQAS6IABdEgAsiwAUR4IIIcEEEuCACXBABLojAP6Crj40aWk01AAAAAElFTkSuQmCC", 0)
				,"Chat message received",message,answerable ? "Accept": null,answerable ? "Deny":null);
    }

	/**
	 * Only for answerable notifications, since otherwise buttonOne is null and this throws. The
	 * button's own listener keeps its clicks from reaching the notification's onClick, so it
	 * dismisses here before running the runnable.
	 */
	public void setOnAcceptRunnable(final Runnable runnable) {
		buttonOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				runnable.run();
			}
		});
	}

	/**
	 * Same as accept, for the Deny button. buttonTwo is also null unless the notification is
	 * answerable.
	 */
	public void setOnDenyRunnable(final Runnable runnable) {
		buttonTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				runnable.run();
			}
		});
	}
}
