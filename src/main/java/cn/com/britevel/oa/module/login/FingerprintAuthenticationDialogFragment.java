/*
 * Non-cancelable dialog that runs a fingerprint authentication while it is resumed. onResume
 * starts listening when the stage is FINGERPRINT, and onPause cancels through the
 * CancellationSignal. The system callback either updates the status text or, on success, dismisses
 * the dialog and tells the hosting FingerprintAuthenticationActivity to continue. The password
 * button also dismisses the dialog and hands control to the activity's error path. The crypto
 * object set through setCryptoObject is passed straight to authenticate.
 */
package cn.com.britevel.oa.module.login;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.britevel.oa.R;

/**
 * 指纹验证对话框：显示时开始监听指纹，成功后交给 FingerprintAuthenticationActivity 继续登录，
 * 也可改用账号密码登录。设备没有指纹硬件或未录入指纹时只给出提示。
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    /**
     * Only one stage exists, so startListening runs on every resume.
     */
    public enum Stage {
        FINGERPRINT
    }

    private FingerprintManager.CryptoObject mCryptoObject;
    private Stage mStage = Stage.FINGERPRINT;
    /**
     * Set only while an authentication is in progress; cleared on success and on pause.
     */
    private CancellationSignal mCancellationSignal;
    private TextView mStatusTv;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not dismiss the dialog; the buttons or a successful
        // match do.
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        mStatusTv = (TextView) view.findViewById(R.id.fingerprint_status_tv);
        view.findViewById(R.id.fingerprint_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Dismisses first, then lets the activity fall back to account and password login.
        view.findViewById(R.id.fingerprint_ldap_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((FingerprintAuthenticationActivity) getActivity()).checkFingerprintError();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening restarts on every resume because onPause cancels it.
        if (mStage == Stage.FINGERPRINT) {
            startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops the sensor while the dialog is hidden; the resulting CANCELED error is
        // not shown to the user.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void startListening() {
        FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
        // A missing service, missing hardware or no enrolled fingerprints each leave a message on
        // screen and start no listener.
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            mStatusTv.setText("此设备无法使用指纹识别，请使用账号密码登录");
            return;
        }
        mStatusTv.setText("请验证指纹");
        mCancellationSignal = new CancellationSignal();
        // With flags 0 and a null handler, callbacks arrive on the main looper.
        manager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Cleared before dismiss so the onPause that follows does not cancel an operation
                // that has already finished.
                mCancellationSignal = null;
                dismiss();
                ((FingerprintAuthenticationActivity) getActivity()).checkFingerprintSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger keeps the operation running, so the user can try again.
                mStatusTv.setText("指纹不匹配，请重试");
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                mStatusTv.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // CANCELED comes from the cancel in onPause and is hidden; other errors end the
                // authentication and show the system text.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    mStatusTv.setText(errString);
                }
            }
        }, null);
    }
}
