/*
 * Builds the log-in screen: a Facebook button, a divider, a pair of email and password boxes with
 * inline error rows, a log-in button, links to password recovery and email sign-up, and a terms
 * footer that opens in a floating web view. Tapping log in runs checkInputs, which fills the error
 * rows through updateEmail and updatePassword. Only when every check passes is an
 * AuthenticateUserWithUsernameOrEmail operation sent through operationHandler, and its observer
 * clears the loading state and either closes the screen or shows an error. Typing in either box
 * fires the inner TextWatcher, which resets that box's icon and error row. The static
 * isInputBoxVisible flag, read by isInputVisible, is shared by all instances and becomes true
 * after any tap on log in.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.BorderedTextView;
import com.peldelix.sdk.UI.components.FacebookButton;
import com.peldelix.sdk.UI.components.Or;
import com.peldelix.sdk.UI.components.RoundedButton;
import com.peldelix.sdk.UI.components.RoundedDrawable;
import com.peldelix.sdk.UI.components.RoundedEditText;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithUsernameOrEmail;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.CompatibilityManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

@SuppressLint("ViewConstructor")
public class Authenticate extends ContentView {

    /**
     * The inner TextWatcher finds out which box changed by comparing its watched view with these
     * two references.
     */
    private RoundedEditText email;
    private RoundedEditText password;

    /**
     * Each call to updateEmail or updatePassword passes the left-hand icon in again, next to a
     * right-hand status icon. error_icon and tick_icon are the status icons that checkInputs and
     * showAccountError choose between.
     */
    private Drawable email_icon;
    private Drawable password_icon;
    private Drawable error_icon;
    private Drawable tick_icon;

    private TextView terms;
    private SpannableStringBuilder termsSpan;

    /**
     * Holds the result of the last checkInputs run. Each run resets it to true and any failing
     * check clears it.
     */
    private boolean isInputValid;
    /**
     * Static, so every Authenticate instance shares it. The shown code sets it only to true, so
     * once any log-in tap happens it stays true for the rest of the process.
     */
    private static boolean isInputBoxVisible = false;

    /**
     * Rows under each box that show the message passed to updateEmail or updatePassword. They are
     * set to GONE when the message is null, so a hidden row takes up no space in inputBoxes.
     */
    private BorderedTextView email_error;
    private BorderedTextView password_error;

    public Authenticate(Context context, String message) {
        super(context);

        // Add header text
        setTitle(StringsResource.getInstance().get("LogInTitle"));

        // Create error icon
        byte[] error_byte_array = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYcwAAGHMBJcVjnwAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABEklEQVRIia2VwQ2CQBAAh43YgV1Qgg9DESRg/FGWP6MkFmF8WAJd0IGa4IPTIJzHLnFfhLvM7LHsbXQv8iWwB3LgBmTx8dQwIx7bYgWcgTVQAaU4+A5YABvg4jbOgV8cY+GYe3GZ9yOxSnrwZLCUC91nGYZaEoAD3ATIgHqOZAJeA5m4gqZWiQKexsdTIwBWiRYOELVta8rKPavgI4FSQmAtHfbQSKCQ+MILBxDf7omaqOE/BQZJEB4U/Ct+CpR1mGxGr8BY5KBkJFD8pqaO/xIoG810rXwE2va3Xitigb9fWCTRvchN8H5oEhO6GWqGK09yFroBbYYrJWuhm/6z4ApJJUAJHIAncLXCPZKrYx2A8gWJ6cYo8Jbn3AAAAABJRU5ErkJggg==", Base64.DEFAULT);
        // Decodes the embedded PNG bytes into a bitmap, then resizes it to scale(15) by scale(15)
        // so it follows the view's scaling helper.
        Bitmap error_src = BitmapFactory.decodeByteArray(error_byte_array, 0, error_byte_array.length);
        error_src = Bitmap.createScaledBitmap(error_src, scale(15), scale(15), true);
        error_icon = new BitmapDrawable(context.getResources(), error_src);

        // Create tick icon
        byte[] tick_byte_array = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABoAAAAUCAYAAACTQC2+AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABuElEQVRIia3VwYuNURzG8c9cUizGhlJYjXnNgoXCWYiYUCzFSpLNJEezm2Jly5rXQlFSrlISoihDjOksrNg4G3+AWZMRY3Gvuu6879xr3N/ufZ7fOd9zet/f8w4tLCwYdBUpjuAOduEdzgwNGlSkuAWvsLFDnhkoqEhxUxsy0u0NDFSkuB5vsLXC/jwQUJHiWrzFtgp7HocbA4AM43kN5AdO5FC+/i9QkeIaPMTuCvsXTudQPoJlg4oUV+E+DtS0TORQNv88rCxSHMUNjOEBpnIov/aArEATR2taJnMob3YKDdzFfmzAOTxrv9w6yBBu41hNy8UcyqvdYgM7u7R9mG5/rlWQ6zhZA7mSQ3m5ymjgU4W+AzNFipu7N8LZGsi1HMoLNZ4GJvCtwhvFbJHiGBQpXsJUzT63MFkHoZ0MRYrjeILVFT1zuIfzNXs0cSqH8mdPUPvEe/AUw0st6KrHOJ5DOd+r8a8IKlIMWlPeD2waR3Iov/dzokVZ1ydsFgd7zVtnLUqGHMqkNe1zNWvea92kbwhL/CaKFLfjJdZ1yB8xnkP55V8gLJF1OZQfsBdJK4Vf4NByIPAbRz2XW5JN+bsAAAAASUVORK5CYII=", Base64.DEFAULT);
        Bitmap tick_src = BitmapFactory.decodeByteArray(tick_byte_array, 0, tick_byte_array.length);
        // The tick is resized to scale(13) by scale(10), so it is not square like the error icon.
        tick_src = Bitmap.createScaledBitmap(tick_src, scale(13), scale(10), true);
        tick_icon = new BitmapDrawable(context.getResources(), tick_src);

        {
            // Login with Facebook button
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
            // Only the top and the two sides get margins; the 16-unit top gap separates the button
            // from the title.
            layoutParams.setMargins(scale(8), scale(16), scale(8), 0);
            FacebookButton facebookButton = new FacebookButton(getContext());
            facebookButton.setLayoutParams(layoutParams);
            facebookButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves on to the Facebook flow through next and does not close this screen
                    // itself.
                    next(new AuthenticateWithFacebook(getContext()));
                }
            });
            addScrollingView(facebookButton);
        }

        {
            // Or divider
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(33));
            layoutParams.setMargins(scale(8), 0, scale(8), 0);
            Or or = new Or(getContext());
            or.setLayoutParams(layoutParams);
            or.setText(StringsResource.getInstance().get("OR"));
            addScrollingView(or);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(scale(8), 0, scale(8), 0);
        // Marked final because the log-in click listener reads and sets its visibility. Its
        // rounded grey background shows through the 1-unit gap that the email box leaves below
        // itself, which draws a thin line between the two boxes.
        final LinearLayout inputBoxes = new LinearLayout(getContext());
        inputBoxes.setLayoutParams(layoutParams);
        inputBoxes.setOrientation(LinearLayout.VERTICAL);
        CompatibilityManager.viewSetBackground(inputBoxes, new RoundedDrawable(0xFFEAEDF1, scale(3), RoundedDrawable.ROUND_TYPE.ROUNDED));
        addScrollingView(inputBoxes);

        {
            // Email field
            LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
            emailParams.setMargins(0, 0, 0, scale(1));
            email = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_TOP);
            email.setLayoutParams(emailParams);
            email.setPadding(scale(9), 0, scale(12), scale(1));
            // The email variation asks the keyboard for an email layout. The value is still sent
            // as usernameOrEmail, so a username typed here is accepted as is.
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            email.setHint(StringsResource.getInstance().get("LoginEmailPlaceholder"));
            byte[] email_icon_byte_array = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACn0lEQVRYhe2Yz0sUYRjHPzOkHSIFPUQYnWSHYMfdIQi9dUlBj+FdadWrEnQ1OwZR10zRzp6N1A7dOsXr7hvEG3iR+gNWCSzhnQ7zjr2NM7uM0U6H/R7fed7n+bzf9yfjhGHI/yi3aIAsdcHyqguWVw6AkGoEeArcBS4XxPIDeA88qpZLDUdINQzsA1cKAkrqO1B1tdYHwBJwXDAQRAxLwIETtwipbgJrwL2CoPaAWrVcOgRr8Qe+d6i1ngDm6ax7x8C81noi8L3DuNERUs1prdduV26d3U0ddG8PqNlAQioHqLnAquu6OwYG6Ih7qS4Zhh1g1RFShVbwUuB763aGf+DeOZdMnQfAc+AqRFOZfF68AeYD3/sWN3ysf3Zc160Bz+KOF9Ax8DBl2QwBq8CkHZwGBtAEFgPf20yM6qLuZbk0A7wA+pMdssBi/a17uVyydalN4gowCJyBmQKvhFQ7tHYv1SWjQZM7U60u8QYwGvheA0BI1SukuhZ/bLFzs3bcdSFVj+nbAEZNjVRlTeUeMB34XtMk7Qe2gDu0XnuQcCkx9R9M3qNE3nOup4FtAguB7/00nW8A28CIFZO69uBsqpPAduE6MBX3FVL1Ai+BmVZgK1rrlTi5kKpioIaSIyJj58aQbTbIV2Ay8D1pxS8Dy0mwUyKXNqzRjhPZ3JeS2NYf7uU4Uo6A+4HvvbNqzhK51+MIqZpE876bFtAmeawmsGji8xzCp8Bc4HuvrdrjwJYjpKoEvle3PjzGsrRDWg587wlAGIbsf/pSsd9jPUQuzXYYKtYGsFAtl07h95u/j2g9jRcEFWsXmK6WS0eOuR62aXMSd1B1YMoFBoDhgmFsDQMDrjlLxoC3wEmBQCeGYaxaLkmn+7cnp7pgedUFy6tfxXZSjY/0OVUAAAAASUVORK5CYII=", Base64.DEFAULT);
            Bitmap email_icon_src = BitmapFactory.decodeByteArray(email_icon_byte_array, 0, email_icon_byte_array.length);
            email_icon_src = Bitmap.createScaledBitmap(email_icon_src, scale(19), scale(18), true);
            email_icon = new BitmapDrawable(context.getResources(), email_icon_src);
            // Only the left slot is filled at first. The right slot later holds the error or tick
            // icon set by updateEmail.
            email.setCompoundDrawable(email_icon, null, null, null);
            email.setGravity(Gravity.CENTER_VERTICAL);
            // Each box gets its own watcher tied to that box, so an edit clears only that box's
            // state.
            email.addTextChangedListener(new TextWatcher(email));
            inputBoxes.addView(email);

            LinearLayout.LayoutParams emailErrorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
            email_error = new BorderedTextView(getContext());
            email_error.setPadding(scale(9), 0, 0, scale(9));
            email_error.setLayoutParams(emailErrorParams);
            // Starts hidden; only updateEmail with a non-null message makes it visible.
            email_error.setVisibility(View.GONE);
            inputBoxes.addView(email_error);
        }

        {
            // Password field
            LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
            password = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_BOTTOM);
            password.setLayoutParams(passwordParams);
            password.setPadding(scale(9), 0, scale(12), 0);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Setting a password input type switches a TextView to a monospace typeface; this line
            // puts the default typeface back.
            password.setTypeface(Typeface.DEFAULT);
            password.setHint(StringsResource.getInstance().get("LoginPasswordPlaceholder"));
            byte[] password_icon_byte_array = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAAEUXITNSXBOiGfSvkdVCCBWinWMekOHHOqkGPHPzYMVDFgMRQWHp2NHo6D00myKzajrRLLDWvKkSbPlsoCMbfxmmwUOMEQqi6bsrLCJJDvSVXlDQeJEG2uG0oCULmaLTDCTDiEgqyCBLf7lQhMZAKQRyVJEACwa0SQ2bRPOpXqf0m5VSLwQNbfoBKWgmksEEy5L9DnAHYJk+hrS5yShmcqpPOFQSWfF0BS0VXEaXnCbjBvYPsiJW7YXLKTUkJpc8R8JVG2NbRN/3+47J5e6+MAHIkeAkx0uwZLOonqlQRPEjKYLYMDYr0gWjW5HOefKiPV4HFJeMyfFjFbtydDLZTFv4PuqJsSMD/G3qTGQ7fWYEd1PzoKtRjPZiII+ZDlwB/l7NXwZRDk9HYdlSw+FRQSKGuHc+AV3p44qM9Lk3NW6PVuI4uulTef7L5nOxiaCAtn8IeAGSw+xTggYe7ycNtyOwH5MG5RuP7UWaJMfM18scrFLy0hIjN1LpHFeRTqnktvm4oJf/9mHNSpx3UpxAtGUpZOucp2n52kO5gVH+plXGjNaeag1rvugZ2r/4fLq9UwSDdwz4ElrOrPsJ2Ken03hgOBd43ZqoRp3S+vgb0ajZkUEUN5OD0lAcaYCTGDvAByPfZ7CkotEyaV5iCM7FpULQmGtOjZesOld6bFqol3YJgMO7QfZ4sxODg/iZpZWUflJ2vHN40Mtf5B0K4o6a0lOclAtGi7FstEiJaaJLsqJUUPeuGYN2B3IoUohhRGf6J3I+nkzhmfD6/4BBLlT/cV5FuTn+CGTm6/q1TywVojUp49s0L4L2x/tO8VJnq7tbL8qIold4rw6qHNIIh3OnIhRFkOyeY8nNuzx61LD82h9pHrooxeBhN1lzQ/PNCCEqz34j+plJQKFXIKR2XfnYknv==", Base64.DEFAULT);
            Bitmap password_icon_src = BitmapFactory.decodeByteArray(password_icon_byte_array, 0, password_icon_byte_array.length);
            password_icon_src = Bitmap.createScaledBitmap(password_icon_src, scale(19), scale(18), true);
            password_icon = new BitmapDrawable(context.getResources(), password_icon_src);
            password.setCompoundDrawable(password_icon, null, null, null);
            password.setGravity(Gravity.CENTER_VERTICAL);
            // A separate watcher for the password box; its edits reset only password's icon, text
            // colour and error row.
            password.addTextChangedListener(new TextWatcher(password));
            inputBoxes.addView(password);

            LinearLayout.LayoutParams passwordErrorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
            password_error = new BorderedTextView(getContext());
            password_error.setLayoutParams(passwordErrorParams);
            password_error.setPadding(scale(9), 0, 0, scale(9));
            // Starts hidden like the email row; only updatePassword with a message shows it.
            password_error.setVisibility(View.GONE);
            inputBoxes.addView(password_error);
        }


        {
            // Log in button
            LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
            loginParams.setMargins(scale(8), scale(16), scale(8), 0);
            RoundedButton login = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
            login.setLayoutParams(loginParams);
            login.setText(StringsResource.getInstance().get("Login"));
            login.setTextColor(Color.WHITE);
            login.setTextSize(16);
            login.setTypeface(Typeface.DEFAULT_BOLD);
            login.setGravity(Gravity.CENTER);
            login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both error rows are hidden before validation, so stale messages from the
                    // last attempt or from showAccountError go away. checkInputs then shows again
                    // any that still apply.
                    email_error.setVisibility(View.GONE);
                    password_error.setVisibility(View.GONE);
                    if (inputBoxes.getVisibility() == View.GONE) {

                    }
                    if (inputBoxes.getVisibility() == View.VISIBLE && checkInputs(email, password)) {
                        // Hides the soft keyboard for this view's window before the request goes
                        // out.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(Authenticate.this.getWindowToken(), 0);
                        AuthenticateUserWithUsernameOrEmail op = new AuthenticateUserWithUsernameOrEmail();
                        // Both values are read from the boxes at the moment of the tap and sent as
                        // typed, without trimming.
                        op.usernameOrEmail = email.getText().toString();
                        op.password = password.getText().toString();
                        op.setObserver(new OperationObserver(true) {
                            @Override
                            protected void onSuccess(OperationBase operation) {
                                // On the success path, loading is cleared before the response body
                                // is parsed.
                                setLoading(false);
                                try {
                                    AuthenticateUserWithUsernameOrEmail op = (AuthenticateUserWithUsernameOrEmail) operation;
                                    // The operation can succeed while the body still carries a
                                    // failing responseCode. Only 200 closes the screen; any other
                                    // code is shown as a wrong username or password. On a
                                    // JSONException, loading is already cleared and the screen
                                    // stays open with the generic error.
                                    if (op.communication.getResponseBodyAsJSONObject().getInt("responseCode") == HttpURLConnection.HTTP_OK) {
                                        close();
                                    } else {
                                        // Marks both boxes with the error icon, but the message
                                        // appears only under email; see showAccountError.
                                        showAccountError();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                                }
                            }

                            @Override
                            protected void onFailure(OperationBase operation) {
                                // The static OperationHandler.connectivity flag chooses the
                                // message: when it is false the user sees no-internet, otherwise
                                // the generic error.
                                setLoading(false);
                                if (!OperationHandler.connectivity) {
                                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                                } else {
                                    ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                                }
                            }
                        });


                        operationHandler.sendOperation(op);
                        // Turns loading on after the operation is handed off. Both observer
                        // callbacks turn it off again.
                        setLoading(true);
                    }
                    // Runs after every tap, whether the input is valid or not. The first tap
                    // therefore only reveals the boxes when they are hidden, and every tap sets
                    // the static flag.
                    inputBoxes.setVisibility(View.VISIBLE);
                    isInputBoxVisible = true;
                }
            });
            addScrollingView(login);
        }
        {
            // Forgot your password? button
            LinearLayout.LayoutParams forgotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView forgot = new TextView(getContext());
            forgot.setLayoutParams(forgotParams);
            // Padding is used instead of margins, so the padded area around the text also counts
            // as part of the tappable link.
            forgot.setPadding(scale(8), scale(16), scale(8), 0);
            forgot.setIncludeFontPadding(false);
            forgot.setGravity(Gravity.LEFT);
            forgot.setTextColor(0xFF41A5EF);
            forgot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            forgot.setText(StringsResource.getInstance().get("LoginForgotPassword"));
            forgot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the password-recovery screen through next, just as the Facebook button
                    // does.
                    next(new AuthenticateWithEmailForgotPassword(getContext()));
                }
            });
            addScrollingView(forgot);
        }
        LinearLayout.LayoutParams signupParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 36-unit top margin separates the sign-up link from the links above, and a 16-unit
        // bottom margin sits before the spacer and footer.
        signupParams.setMargins(0, scale(36), 0, scale(16));
        signupParams.gravity = Gravity.CENTER;
        TextView signup = new TextView(getContext());
        signup.setLayoutParams(signupParams);
        signup.setGravity(14);
        // This call sets the gravity that stays in effect, because it runs last.
        signup.setGravity(Gravity.CENTER);
        signup.setTextColor(0xFF41A5EF);
        signup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        signup.setText(StringsResource.getInstance().get("Sign up with email"));
        signup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the email registration screen through next; this screen stays as it is.
                next(new AuthenticateWithEmailRegister(getContext()));
            }
        });
        addScrollingView(signup);


        View view = new View(getContext());
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, 0);
        // The weight of 1 lets this zero-size view take the spare space in its LinearLayout
        // parent, which pushes the views added after it further down.
        viewParams.weight = 1;
        view.setLayoutParams(viewParams);
        addScrollingView(view);

        RelativeLayout.LayoutParams termsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        termsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // termsLength is the full length of the terms string. For example, a
        // 60-character string gives a highlighted range of 41 to 60. setSpan throws
        // IndexOutOfBoundsException on a negative start, so "LoginTC" must be at least 19
        // characters long in every language.
        int termsLength = StringsResource.getInstance().get("LoginTC").length();

        // Terms and conditions link; the last 19 characters are highlighted
        termsSpan = new SpannableStringBuilder(StringsResource.getInstance().get("LoginTC"));
        // The bold span uses INCLUSIVE_INCLUSIVE, so it would also cover text inserted at its
        // edges; the colour span uses EXCLUSIVE_EXCLUSIVE and would not. Both spans run from
        // termsLength - 19 to the end of the text.
        termsSpan.setSpan(new StyleSpan(Typeface.BOLD), termsLength - 19, termsSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsSpan.setSpan(new ForegroundColorSpan(0xFF9EA6B2), termsLength - 19, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms = new TextView(getContext());
        terms.setLayoutParams(termsParams);
        terms.setText(termsSpan);
        // This base colour equals the ForegroundColorSpan colour (0xFF9EA6B2), so the highlighted
        // tail differs from the rest only by being bold.
        terms.setTextColor(0xFF9EA6B2);
        terms.setBackgroundColor(0xFFFFFFFF);
        terms.setPadding(scale(8), scale(8), scale(8), scale(8));
        terms.setGravity(Gravity.CENTER);
        // Without a unit argument, setTextSize uses sp, whereas the forgot and sign-up links set
        // dip explicitly.
        terms.setTextSize(12);
        terms.setIncludeFontPadding(false);
        terms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole footer is the click target, not just the bold tail. Each tap creates a
                // new FloatingScreen holding a FloatingWebView titled with TermsTitle and
                // registers it with the Layer singleton.
                FloatingScreen popup = new FloatingScreen(getContext());
                FloatingWebView content = new FloatingWebView(getContext(), StringsResource.getInstance().get("TermsTitle"), "http://www.terms-site.example/terms-conditions");
                popup.addContentView(content);
                Layer.getInstance().addFloatingScreen(popup);

                String domain = "http://www.terms-site.example/terms-conditions/";
                JSONObject json = new JSONObject();
                try {
                    json.put("domain", domain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        addScrollingView(terms);
    }

    /**
     * Checks both boxes independently, so both can show errors at once. Email only has to be
     * non-empty. Password that is empty gets the empty message, 1 to 5 characters gets the invalid
     * message, and 6 or more gets no updatePassword call at all, so its icon and text colour stay
     * as the last call left them. For example, an empty email with password "abc" shows two errors
     * and returns false.
     */
    private boolean checkInputs(RoundedEditText email, RoundedEditText password) {
        isInputValid = true;
        if (TextUtils.isEmpty(email.getText())) {
            updateEmail(error_icon, StringsResource.getInstance().get("LoginEmailEmptyMessage"));
            isInputValid = false;
        } else {
            updateEmail(tick_icon, null);
        }
        if (TextUtils.isEmpty(password.getText())) {
            updatePassword(error_icon, StringsResource.getInstance().get("LoginPasswordEmptyErrorMessage"));
            isInputValid = false;
        } else if (password.getText().length() < 6) {
            updatePassword(error_icon, StringsResource.getInstance().get("SignUpPasswordInvalidErrorMessage"));
            isInputValid = false;
        }
        return isInputValid;
    }

    /**
     * Repaints the email box and its row. A null icon empties the right slot. A non-null message
     * turns the typed text red (0xFFFA5A59) and shows the row; a null message turns the text grey
     * (0xFF9EA6B2) and hides the row.
     */
    private void updateEmail(Drawable icon, String message) {
        email.setCompoundDrawable(email_icon, null, icon, null);
        email.setTextColor((message != null) ? 0xFFFA5A59 : 0xFF9EA6B2);   // Error in red
        email_error.setText(message);
        this.email_error.setVisibility((message != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Works like updateEmail but on the password box and its own row; the left-hand icon is always
     * password_icon.
     */
    private void updatePassword(Drawable icon, String message) {
        password.setCompoundDrawable(password_icon, null, icon, null);
        password.setTextColor((message != null) ? 0xFFFA5A59 : 0xFF9EA6B2); // Error in red
        password_error.setText(message);
        this.password_error.setVisibility((message != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Used when the server returns a non-200 responseCode. Both boxes get the error icon and red
     * text, but the message appears only under email, because updatePassword is given null and so
     * hides the password row and turns its text grey again.
     */
    private void showAccountError() {
        updateEmail(error_icon, StringsResource.getInstance().get("We don't have an account with that username/password."));
        updatePassword(error_icon, null);
    }

    /**
     * Returns the shared static flag, not the current visibility of this instance's inputBoxes.
     */
    public static boolean isInputVisible() {
        return isInputBoxVisible;
    }

    /**
     * Non-static inner class, so it can call updateEmail and updatePassword on the enclosing
     * screen. Its simple name hides android.text.TextWatcher, which is why the interface is
     * written with its full name.
     */
    private class TextWatcher implements android.text.TextWatcher {
        private View watching;

        public TextWatcher(View watching) {
            this.watching = watching;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit clears that box's right-hand icon, sets its text back to grey and hides its
            // row. For example, after a failed log-in, typing one character in the password box
            // clears the password icon, while the account message under email stays until email is
            // edited.
            if (watching == email) {
                updateEmail(null, null);
            } else if (watching == password) {
                updatePassword(null, null);
            }
        }
    }

}
