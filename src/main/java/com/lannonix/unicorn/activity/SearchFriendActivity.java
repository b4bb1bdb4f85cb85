/*
 * Builds a friend-search form with an account field and province and city spinners filled from
 * CityDBDao. A search starts from the keyboard's search or Enter action or from the menu item.
 * Choosing a province reloads the city spinner with that province's cities, so the city list
 * follows the province list. A search sends only the trimmed account text to
 * RooyeeIntentBuilder.buildSearchFriendResult. Typing in the account field clears any earlier
 * validation message.
 */
package com.lannonix.unicorn.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.CitySpinnerAdapter;
import com.lannonix.unicorn.db.CityDBDao;
import com.lannonix.unicorn.db.CityItem;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.EditTextWithDel;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_search_friend")
@OptionsMenu(resName = "search_friend")
public class SearchFriendActivity extends RyBaseActivity {

    @ViewById(resName = "account")
    EditTextWithDel accountView;

    @ViewById(resName = "name")
    EditTextWithDel nameView;

    @ViewById(resName = "nickname")
    EditTextWithDel nicknameView;

    @ViewById(resName = "validate_result_textview")
    TextView validateResultTextView;

    @ViewById(resName = "province_spinner")
    Spinner provinceSpinner;

    @ViewById(resName = "city_spinner")
    Spinner citySpinner;

    /**
     * provincesAdapter is read by the province listener to map a position to a CityItem, while
     * cityAdapter is replaced with a new instance on every province selection.
     */
    private CitySpinnerAdapter provincesAdapter;
    private CitySpinnerAdapter cityAdapter;

    @Inject
    RyConnection connection;
    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    RyJidProperty property;

    @AfterViews
    void afterViews() {
        accountView.addTextChangedListener(new MyTextWatcher());
        accountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME search action or a hardware Enter key-down; event can be
                // null for IME actions, so it is null-checked before its key code is read.
                // Returning true consumes the action, and false leaves other actions to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //hide Keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the search starts, and only when the input
                    // method is active.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    clickSearch();
                    return true;
                }
                return false;
            }
        });
        initSpinner();
    }

    private void initSpinner() {

        // Preloads the cities of the first province so the city spinner has content before any
        // selection. An empty province list gets an empty city list instead, because get(0) on an
        // empty list would throw IndexOutOfBoundsException.
        List<CityItem> provinceList = CityDBDao.getProvinces(mContext);
        List<CityItem> cityList = null;
        if(provinceList.isEmpty()){
            cityList = new ArrayList<CityItem>();
        } else{
            String defaultProviceId = provinceList.get(0).getId();
            cityList = CityDBDao.getCitys( defaultProviceId,mContext);
        }
        provincesAdapter = new CitySpinnerAdapter(mContext,provinceList);
        cityAdapter = new CitySpinnerAdapter(mContext,cityList);

        provinceSpinner.setAdapter(provincesAdapter);
        citySpinner.setAdapter(cityAdapter);

        // Each selection builds a fresh CitySpinnerAdapter from the database for the chosen
        // province id. Setting the new adapter resets the city spinner's selection to its first
        // entry.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                CityItem item = provincesAdapter.getItem(position);
                List<CityItem> cityList = CityDBDao.getCitys( item.getId(),mContext);
                cityAdapter = new CitySpinnerAdapter(mContext,cityList);
                citySpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getConfigurationUserValue() {

    }

    /**
     * Returns true only for a non-empty string that passes isValidUserJid; otherwise it writes a
     * warning to validateResultTextView and returns false. For example, "" gives warning_jid_null,
     * and "a b" gives warning_jid_illegal. userJid must not be null because equals is called on
     * it.
     */
    private boolean validateUserJid(String userJid) {
        if (userJid.equals("")) {
            validateResultTextView.setText(R.string.warning_jid_null);
        } else {
            if (!isValidUserJid(userJid)) {
                validateResultTextView.setText(R.string.warning_jid_illegal);
            } else {
                return true;
            }
        }
        return false;
    }

    //JID格式验证：字母、数字或汉字组成的用户名，可带@域名及/资源；否则按简单字符串判断
    public boolean isValidUserJid(String userJid) {
        String jidRegStr = "^[a-z|A-Z|0-9|\u4e00-\u9fa5]+\\@[a-z|A-Z|0-9]+(\\.[a-z|A-Z|0-9]+)*(/[a-z|A-Z|0-9]+)?$";
        Pattern p = Pattern.compile(jidRegStr);
        Matcher m = p.matcher(userJid);
        if (m.find()) {
            return true;
        } else {
            return isSimpleString(userJid);
        }
    }

    //判断是否为 单词 或者 汉字词
    private boolean isSimpleString(String str) {
        // Anchored at both ends, so one character outside the class rejects the whole string.
        Pattern pattern = Pattern.compile("^[a-z|A-Z|0-9|\u4e00-\u9fa5]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    @OptionsItem(resName = "search")
    void clickSearch() {
        // An empty or whitespace-only keyword does nothing, with no warning shown.
        String keyword = accountView.getText().toString().trim();
        if(!TextUtils.isEmpty(keyword)){
            startActivity(RooyeeIntentBuilder.buildSearchFriendResult(this, keyword));
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The message is cleared only while text is present, so deleting all of the text keeps
            // any warning visible.
            if(accountView.getText().length()!=0)
                validateResultTextView.setText("");
        }
    }
}
