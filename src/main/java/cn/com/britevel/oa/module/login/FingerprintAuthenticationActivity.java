/*
 * Runs fingerprint unlock at login. onCreate generates an AES key in the Android KeyStore that
 * needs user authentication. It then inits a CBC/PKCS7 encrypt cipher with that key and hands it
 * to a FingerprintAuthenticationDialogFragment as a CryptoObject; the dialog is shown at once and
 * again on each icon tap. checkFingerprintSuccess opens the main or loading screen, and
 * checkFingerprintError, also reached from the text link, opens the general login; both close this
 * activity after a short delay. createKey must run before initCipher, since initCipher loads the
 * keystore field that createKey sets.
 */
package cn.com.britevel.oa.module.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.MainPageFragment;
import cn.com.britevel.oa.rooyee.RooyeeUtils;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fingerprint_authentication)
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationActivity extends Activity {

    private static final String DIALOG_FRAGMENT_TAG = "myFragment";
    public static final String PARAM_DISMISS_DIALOG = "param_dismiss_dialog";
    private static final String SECRET_MESSAGE = "Very secret message";
    private static final String KEY_NAME = "my_key";

    /**
     * Static so other classes can read it: set when the dialog is requested, cleared on success,
     * on error and in onDestroy.
     */
    public static boolean isAuthenticating = false;

    @ViewInject(R.id.iv_fingerprint_authentication)
    private ImageView iv_fingerprint_authentication;
    @ViewInject(R.id.tv_use_ldap_login)
    private TextView tv_use_ldap_login;


    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private KeyguardManager mKeyguardManager;
    private FingerprintManager mFingerprintManager;
    private Cipher mCipher;
    FingerprintAuthenticationDialogFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields marked @ViewInject are null until this injection, so it must precede initView and
        // the listener setup.
        x.view().inject(this);
        initView();
        // Generates a new key under KEY_NAME each time the activity is created, before the first
        // showAuthenticationDialog needs it.
        createKey();

        iv_fingerprint_authentication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthenticationDialog();
            }
        });

        tv_use_ldap_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFingerprintError();
            }
        });
        showAuthenticationDialog();
    }

    private void showAuthenticationDialog() {

        isAuthenticating = true;
        // One fragment instance is reused for every later tap on the icon.
        if (mFragment == null) {
            mFragment = new FingerprintAuthenticationDialogFragment();
        }
        // When initCipher returns false, no dialog is shown and the screen stays as it is.
        if (initCipher()) {
            mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
            mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
            mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_fingerprint_authentication.getLayoutParams();
        // Places the icon at 17% of the screen height; a 1920 px screen gives (int) 326.4 = 326
        // px.
        layoutParams.topMargin = (int) (Utils.DisplayUtil.getScreenHeight() * 0.17);
        iv_fingerprint_authentication.setLayoutParams(layoutParams);
    }

    // Init Cipher
    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            // The transformation must match the block mode and padding given to the key in
            // createKey, or the init below fails.
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        try {
            mKeyStore.load(null);
            // Android KeyStore keys have no password, hence the null.
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            // Encrypt mode with no IV lets the cipher create its own; the key's later use is
            // authorized by the fingerprint through the CryptoObject.
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            // Any other keystore or cipher failure is rethrown unchecked and ends the activity
            // with a crash.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    //系统默认指纹识别api配置
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey() {
        mKeyStore = null;
        mKeyGenerator = null;
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            mKeyStore.load(null);
            // The key serves both encryption and decryption, with CBC and PKCS7 settings that must
            // match the cipher string in initCipher.
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            // Require the user to authenticate with a fingerprint to authorize every use
                            // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }



    public void checkFingerprintSuccess() {
        isAuthenticating = false;
        // The login call with the user name and stored token runs only while the main page reports
        // it is not yet initialized.
        if (!MainPageFragment.isInit) {
            RooyeeUtils.newInstance(getApplicationContext()).doLogin(C.USER_NAME, MangoU.getUserTokenString(getApplicationContext()));
        }
        // The stored init-data flag chooses between going straight to the main screen and loading
        // data first.
        if(MangoU.getIsInitData()){
            startActivity(new Intent(this, MainActivity.class));
        }else{
            startActivity(new Intent(this, LoadingDataActivity.class));
        }
        delayedFinish();

    }

    public void checkFingerprintError() {
        isAuthenticating = false;
        // With no current user bean, the login screen opens without the LOGINUSERNAME extra.
        UserInfoBean mCurrentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        Intent mIntent = new Intent(this, GeneralLoginActivity.class);
        if (mCurrentUserInfoBean != null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("LOGINUSERNAME", mCurrentUserInfoBean.getUserId());
            mIntent.putExtras(mBundle);
        }
        startActivity(mIntent);
        delayedFinish();
    }

    /**
     * Posting on the image view delays finish by 200 ms, so the next activity is started before
     * this one closes.
     */
    private void delayedFinish() {
        iv_fingerprint_authentication.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag even when neither result callback ran.
        isAuthenticating = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent with PARAM_DISMISS_DIALOG true closes the dialog, but only if one was
        // created; other intents change nothing.
        boolean shouleDismissDialog = intent.getBooleanExtra(PARAM_DISMISS_DIALOG, false);
        if (shouleDismissDialog && mFragment != null) {
            mFragment.dismiss();
        }
    }
}
