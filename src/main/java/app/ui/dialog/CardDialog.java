/*
 * Modal login dialog with an account ID field, a password field, and confirm and cancel buttons.
 * Every time the dialog stops, onStop passes the trimmed text and the confirmed flag to the
 * registered OnResultListener, then empties both fields. A cancel or back press therefore still
 * reports, with confirmed false. Touch and click listeners share touchedOnce, so a tap already
 * handled by a touch listener is not acted on again by the click that follows, while key-driven
 * clicks still act. The keyboard stays hidden when the dialog shows and is toggled when a field is
 * tapped.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calrelia.R;
import com.rendara.utils.MLog;

public class CardDialog extends Dialog implements View.OnFocusChangeListener {


    public Context context;

    public EditText idField, passwordField;

    public Button confirmButton, cancelButton;

    public InputMethodManager inputMethodManager;

    public OnResultListener resultListener;

    /**
     * touchedOnce lets a touch handler act once and stops the click that follows from repeating
     * the action. The field click handlers reset it. confirmed is the flag passed to the listener.
     * Both are cleared each time the dialog shows.
     */
    public boolean touchedOnce = false, confirmed = false;

    @Override
    public void onStart() {
        super.onStart();
        touchedOnce = false;
        confirmed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Text is trimmed before delivery, so blank fields arrive as empty strings rather than
        // null.
        String accountID = idField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        MLog.d("CardDialog", "id = " + accountID);
        // The listener is optional; without one, the input is simply dropped when the fields are
        // cleared below.
        if (resultListener != null) {
            resultListener.onResult(accountID, password, confirmed);
        }
        idField.setText("");
        passwordField.setText("");
    }

    private static final int LAYOUT_ID = R.layout.net_passwd_login_layout;

    public CardDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Keeps the keyboard closed when the dialog opens; the field handlers toggle it on demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LAYOUT_ID);
        this.context = context;
        idField = findViewById(R.id.login_account_id);
        passwordField = findViewById(R.id.login_passwd);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);
        SpannableString span = new SpannableString(this.context.getResources().getString(R.string.net_account_id));
        // getDimension returns pixels and AbsoluteSizeSpan(int) takes pixels, so the hints render
        // at this size whatever the field's own text size is; the same span object serves both
        // hints.
        int px = (int) this.context.getResources().getDimension(R.dimen.text_26sp);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(px);
        span.setSpan(absoluteSizeSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        idField.setHint(new SpannedString(span));

        span = new SpannableString(this.context.getResources().getString(R.string.net_account_passwd));
        span.setSpan(absoluteSizeSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordField.setHint(new SpannedString(span));

        inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        idField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);
        confirmButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        // Acts on the first motion event of a tap, which is ACTION_DOWN: it clears the field and
        // toggles the keyboard, and later events of the same gesture are skipped. Returning false
        // lets the EditText keep handling the event, so the click still fires afterwards.
        idField.setOnTouchListener((v, event) -> {
            if (touchedOnce) return false;
            touchedOnce = true;
            idField.setText("");
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchedOnce) return false;
                touchedOnce = true;
                passwordField.setText("");
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        // A click that follows a handled touch only resets touchedOnce; a click with no prior
        // touch, such as one from a key, clears the field and toggles the keyboard here.
        idField.setOnClickListener(v -> {
            if (!touchedOnce) {
                idField.setText("");
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            touchedOnce = false;
        });

        passwordField.setOnClickListener(v -> {
            if (!touchedOnce) {
                passwordField.setText("");
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            touchedOnce = false;
        });

        // Only key-driven confirms get here with touchedOnce false, because a touch has already
        // dismissed the dialog through the touch listener.
        confirmButton.setOnClickListener(v -> {
            if (!touchedOnce) {
                confirmed = true;
                dismiss();
            }
        });
        // The first motion event on the button confirms and dismisses at once, before any click.
        // The button click listeners never reset touchedOnce; onStart clears it on the next show.
        confirmButton.setOnTouchListener((v, event) -> {
            touchedOnce = true;
            confirmed = true;
            dismiss();
            return false;
        });

        cancelButton.setOnClickListener(v -> {
            if (!touchedOnce) {
                confirmed = false;
                dismiss();
            }
        });

        cancelButton.setOnTouchListener((v, event) -> {
            touchedOnce = true;
            confirmed = false;
            dismiss();
            return false;
        });

    }

    /**
     * Back closes the dialog through the superclass, and confirmed is also forced false.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        confirmed = false;
    }

    /**
     * A focus change on either field, gained or lost, hides the keyboard. A button's text takes a
     * highlight color while it has focus and white otherwise, which shows the current button
     * during key navigation.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.login_account_id:
                inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                break;
            case R.id.login_passwd:
                inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                break;
            case R.id.confirm:
                if (hasFocus) {
                    confirmButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    confirmButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.cancel:
                if (hasFocus) {
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the trimmed ID, the trimmed password, and whether confirm closed the dialog; it is
     * called from onStop on every close.
     */
    public interface OnResultListener {
        void onResult(String id, String passwd, boolean confirmed);
    }

    /**
     * Replaces any earlier listener; passing null stops result delivery.
     */
    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }
}
