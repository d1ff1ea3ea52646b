/*
 * Login screen that collects a server IP, user name and password, prefilled from the first stored
 * server. Submitting calls DeviceCommander.openServer and subscribes to the result. On a value,
 * the server is stored as the selected one, its object is handed to DeviceRegistry as pending, and
 * MainKapolloActivity is started; on an error, a message is shown under the inputs. A loading
 * dialog covers the attempt, and dismissing it disposes the subscription, while onDestroy disposes
 * the subscription and dismisses the dialog.
 */
package com.jalrotro.kommander.activity;

import app.helper.DensityUtil;
import app.helper.DeviceRegistry;
import app.helper.MaybeValue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.command.DeviceCommander;
import app.resources.styleable.AppStorage;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.IpInputEditText;
import com.jalrotro.kommander.widget.WakeOnLanDialog;

import dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.Closeable;
import java.util.List;

public class LoginKapolloActivity extends BaseActivity {
    @BindView(R.id.input_ip) IpInputEditText inputIp;
    @BindView(R.id.input_username) EditText inputUsername;
    @BindView(R.id.input_password) EditText inputPassword;
    @BindView(R.id.btn_password_hide) ImageButton btnPasswordHide;
    @BindView(R.id.btn_password_clear) ImageButton btnPasswordClear;
    @BindView(R.id.input_error) TextView inputError;
    @BindView(R.id.btn_login) TextView btnLogin;
    @BindView(R.id.btn_history) View btnHistory;
    @BindView(R.id.btn_privacy) TextView btnPrivacy;
    @BindView(R.id.device_id) TextView mDeviceId;

    /**
     * These hold the last login attempt's subscription and dialog so onDestroy can release them.
     * Each new login overwrites both.
     */
    private Disposable loginSubscription;
    private LoadingDialog loginProgress;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        btnHistory.setVisibility(View.INVISIBLE);
        overridePendingTransition(R.anim.push_in, android.R.anim.fade_out);
        DensityUtil.applyDensity();
        mDeviceId.setText(MyApp.getInstance().getString(R.string.info_current_device_id_s, AppStorage.getInstance().getDeviceId()));

        // The IP widget reports through this callback, and a busy report disables the login
        // button. The button therefore starts disabled below and becomes usable only after a
        // not-busy report.
        inputIp.setIpChanged(this::setLoginBusy);
        btnLogin.setEnabled(false);
        inputIp.setNextEditText(inputUsername);

        List<KServer> serverList = AppStorage.getInstance().getServerList();
        if (!serverList.isEmpty()) {
            KServer server = serverList.get(0);
            inputIp.setIp(server.getIp());
            inputUsername.setText(server.getUsername());
        }

        // drops every non-ASCII character from the password input
        InputFilter noChinese = (source, start, end, dest, dstart, dend) -> {
            // An empty source returns null, which keeps the input unchanged. Otherwise characters
            // are removed from the end backwards, so a deletion never shifts the indices still to
            // visit; for example "aéb" becomes "ab".
            if (source.length() != 0) {
                StringBuilder sb = new StringBuilder(source);
                for (int i = source.length() - 1; i >= 0; i--) {
                    if (sb.charAt(i) >= 128) {
                        sb.deleteCharAt(i);
                    }
                }
                return sb.toString();
            }
            return null;
        };
        inputPassword.setFilters(new InputFilter[]{noChinese});
        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnPasswordClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        btnPasswordClear.setVisibility(View.INVISIBLE);
        // The toggle's selected state marks masking, with selected meaning hidden characters. This
        // call flips whatever state the layout set, so a button that starts unselected leaves the
        // field masked.
        onPasswordVisible(findViewById(R.id.btn_password_hide));
        inputPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Any editor action, such as the keyboard's done key, submits the form. Returning false
        // lets the default handling run as well.
        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                login();
                return false;
            }
        });
        btnPrivacy.setVisibility(getResources().getBoolean(R.bool.showPolicy) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前获得焦点的View
            View v = getCurrentFocus();
            // When v is null or not an EditText, isTouchOutsideInput returns false, so v is never
            // dereferenced here in that case.
            if (isTouchOutsideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    //收起软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                //把当前焦点取消
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tests whether a touch lies outside v's box, taken from getLocationInWindow and its size. The
     * bounds are strict: for an input at left 100 with width 200, x = 150 is inside, while x = 100
     * or x = 300 counts as outside. Returns false for any view that is not an EditText, including
     * null.
     */
    public boolean isTouchOutsideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1],
                    bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @OnClick(R.id.btn_password_hide) void onPasswordVisible(View v) {
        // Changing the transformation method can move the cursor, so the selection is saved here
        // and restored after the swap.
        int selectionStart = inputPassword.getSelectionStart();
        int selectionEnd = inputPassword.getSelectionEnd();
        if (v.isSelected()) {
            v.setSelected(false);
            inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            v.setSelected(true);
            inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        inputPassword.setSelection(selectionStart, selectionEnd);
    }

    @OnClick(R.id.btn_password_clear) void onPasswordClear() {
        btnPasswordClear.setVisibility(View.INVISIBLE);
        inputPassword.setText("");
    }

    @OnClick(R.id.btn_privacy) void onPrivacy() {
        Intent intent = new Intent(LoginKapolloActivity.this, BrowserActivity.class);
        intent.putExtra("url", "http://www.privacy-policy.example/News/show/pid/4/cid/12/sid/281.html");
        startActivity(intent);
    }

    @OnClick(R.id.btn_history) void onHistory() {
        finish();
    }

    @OnClick(R.id.btn_wol) void wakeOnLan() {
        new WakeOnLanDialog(mContext).show();
    }


    @OnClick(R.id.btn_login) void login() {
        String ip = inputIp.getIp();
        // A null IP from the widget counts as invalid input, and the attempt stops here with an
        // error message.
        if (ip == null) {
            inputError.setText(R.string.error_invalid_ip);
            inputError.setVisibility(View.VISIBLE);
            return;
        }
        String password = inputPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            if (ip.equals("0.0.0.0")) {
                displayMode(null);
                return;
            }
        }
        LoadingDialog progress = new LoadingDialog(mContext);
        progress.show();
        String username = inputUsername.getText().toString();
        Observable<? extends MaybeValue> subscriber = DeviceCommander.openServer(mContext, ip, username, password);
        inputError.setVisibility(View.INVISIBLE);
        // The three handlers run as follows: a value saves the server and opens the main screen,
        // an error dismisses the dialog and shows the message, and completion dismisses the
        // dialog.
        Disposable suo = subscriber.subscribe(this::saveServerAndEnterMain,
                e -> showLoginError(progress, e),
                progress::dismiss);
        // Any dismissal, whether by the user or by the handlers above, disposes the subscription.
        // Cancelling the dialog therefore abandons the attempt.
        progress.setOnDismissListener(dl -> cancelOnDismiss(suo, dl));
        loginSubscription = suo;
        loginProgress = progress;
    }

    public void displayMode(View v) {
        // Opens a server with all arguments null and enters the main screen with the emitted
        // value.
        DeviceCommander.openServer(mContext, null, null, null)
                .subscribe(this::enterMainActivity);
    }

    private void setLoginBusy(boolean busy) {
        this.btnLogin.setEnabled(!busy);
    }

    private static void cancelOnDismiss(Disposable suo, DialogInterface dl) {
        if (!suo.isDisposed()) {
            suo.dispose();
        }
    }

    private void showLoginError(LoadingDialog progress, Throwable e) {
        progress.dismiss();
        e.printStackTrace();
        // The message text comes from KommanderError.valueOf applied to the throwable.
        inputError.setText(KommanderError.valueOf(e));
        inputError.setVisibility(View.VISIBLE);
    }


    private void saveServerAndEnterMain(MaybeValue stm) {
        // The value must be a KServer whose getObj result is Closeable, or these casts throw. The
        // object is registered as pending before the main activity starts.
        KServer server = (KServer) stm.get();
        AppStorage.getInstance().selectServer(server);
        DeviceRegistry.setPending((Closeable) server.getObj());

        startActivity(new Intent(mContext, MainKapolloActivity.class));
        // Only the result is set here; this activity is not finished after it starts the main
        // screen.
        setResult(RESULT_OK);
    }

    /**
     * Takes the same steps as saveServerAndEnterMain, except that the registry call comes before
     * selectServer.
     */
    private void enterMainActivity(MaybeValue stm) {
        KServer server = (KServer) stm.get();
        DeviceRegistry.setPending((Closeable) server.getObj());
        AppStorage.getInstance().selectServer(server);

        startActivity(new Intent(mContext, MainKapolloActivity.class));
        setResult(RESULT_OK);
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation that pairs with the push_in entry set in initView.
        overridePendingTransition(0, R.anim.push_out);
    }

    @Override
    protected void onDestroy() {
        if (loginSubscription != null && !loginSubscription.isDisposed()) {
            loginSubscription.dispose();
        }
        if (loginProgress != null) {
            loginProgress.dismiss();
        }
        super.onDestroy();
    }
}
