/*
 * Contacts screen that places a contact list child fragment under a header bar, whose back button
 * opens a QR scanner and whose other button toggles an overlay menu. The menu entries open friend
 * search, group creation, a contact chooser for a new discussion, or official account search; the
 * first three need a live message connection. Scan results go to a QR result handler. A chooser
 * result with selected JIDs creates a discussion chat on an IO thread, then opens that chat on the
 * main thread. Those subscriptions are kept in a CompositeSubscription that onDestroy clears.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseFragment;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.lannonix.barcodescanner.CaptureActivity;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.DiscussionBean_;
import com.lannonix.unicorn.fragment.CrcContactFragment_;
import com.lannonix.unicorn.helper.QRCodeCaptureResultHandler;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ContactFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ContactFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The two request codes must differ so that onActivityResult can tell scanner results from
     * chooser results.
     */
    private static final int REQUEST_CONTACT_CHOOSER = 1;
    private final int REQUEST_SCAN = 2;

    /**
     * Holds every discussion-creation subscription so onDestroy can unsubscribe them together.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    private String mParam1;
    private String mParam2;
    private View maskView;
    private View addFriend;
    private View createGruop;
    private View createDiscuss;
    private View addOfficialAccount;

    /**
     * When the system recreates the fragment it uses this no-argument constructor, so values reach
     * it through the arguments Bundle set in newInstance.
     */
    public ContactFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactFragment.
     */
    public static ContactFragment newInstance(String param1, String param2) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor, and the two
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Utils.L.d(TAG, "onHiddenChanged: " + hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built with the add icon on the other button; setBack then gives the back button the scan
        // icon, so the back button opens the scanner.
        HeaderBar headerBar = new HeaderBar(getActivity(), view, null, R.drawable.header_add_icon);
        headerBar.setBack(R.drawable.header_scan_icon);
        headerBar.setTitle("通讯录");
        headerBar.addHeaderBackListener(new HeaderBar.HeaderBackListener() {
            @Override
            public void onHeaderBackButton(View v) {
                // Started from the fragment rather than the activity, so the result returns to
                // this fragment's onActivityResult with REQUEST_SCAN.
                startActivityForResult(new Intent(getContext(), CaptureActivity.class), REQUEST_SCAN);
            }
        });
        headerBar.addSkinView();
        headerBar.addHeaderOtherListener(new HeaderBar.HeaderOtherListener() {
            @Override
            public void onHeaderOtherButton(View v) {
                clickAddButton();
            }
        });

        maskView = view.findViewById(R.id.mask_view);
        addFriend = view.findViewById(R.id.add_friend);
        createGruop = view.findViewById(R.id.create_group);
        createDiscuss = view.findViewById(R.id.create_discussion);
        addOfficialAccount = view.findViewById(R.id.add_official_account);

        // The mask has no case in onClick, so tapping it only runs the final toggle there.
        maskView.setOnClickListener(this);
        addFriend.setOnClickListener(this);
        createGruop.setOnClickListener(this);
        createDiscuss.setOnClickListener(this);
        addOfficialAccount.setOnClickListener(this);

        // replace(), not add(), so when the view is created again a new list takes the old one's
        // place instead of stacking on it. It goes through the child fragment manager, so it is
        // restored together with this fragment's view.
        getChildFragmentManager().beginTransaction().replace(R.id.contact_frame, CrcContactFragment_.builder().build()).commit();

        MangoU.registerLifeCycleActivity("ChatActivity_");
    }

    private void clickAddButton() {
        // isShown is true only when the view and all of its ancestors are visible, so a mask
        // inside a hidden hierarchy counts as not shown and is set to VISIBLE.
        maskView.setVisibility(maskView.isShown() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_friend:
                if (isConnected())
                    startActivity(RooyeeIntentBuilder.buildSearchFriend(getActivity()));
                break;
            case R.id.create_group:
                if (isConnected())
                    startActivity(RooyeeIntentBuilder.buildGroupCreator(getActivity()));
                break;
            case R.id.create_discussion:
                if (isConnected())
                    startActivityForResult(RooyeeIntentBuilder.buildContactChooser(getActivity(), true, null, false), REQUEST_CONTACT_CHOOSER);
                break;
            case R.id.add_official_account:
                // Official account search is the one entry started without a connection check.
                startActivity(RooyeeIntentBuilder.buildOfficialAccountSearch(getActivity(), false));
                break;
        }
        // Runs after every click, including ones the connection check blocked, so the overlay
        // toggles either way.
        clickAddButton();
    }

    private boolean isConnected() {
        // Checked at click time; when not connected it shows a short toast and returns false, so
        // the caller skips the action.
        boolean isConnected = RooyeeUI.getInstance().getConnection().isConnected();
        if (!isConnected)
            Toast.makeText(getActivity(), "消息服务正在连接中，请稍后重试", Toast.LENGTH_SHORT).show();
        return isConnected;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.L.d(TAG, "onActivityResult: " + resultCode);
        if (requestCode == REQUEST_SCAN){
            // Scan results are passed on whatever the result code, cancellation included, and the
            // handler deals with them.
            QRCodeCaptureResultHandler.onActivityResult(RooyeeUI.getInstance().getJidProperty(), this, resultCode, data, RooyeeUI.getInstance().getFeatureManager());
        }
        else if (requestCode == REQUEST_CONTACT_CHOOSER && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("resultJids")) {
            // A discussion is created only for an OK result whose data carries the resultJids
            // extra.
            final List<String> jids = data.getStringArrayListExtra("resultJids");
            createDiscussionRoom(jids);
        }
    }

    private void createDiscussionRoom(final List<String> jids) {
        // A null or empty selection creates nothing.
        if (jids == null || jids.size() == 0)
            return;
        Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onStart();
                // This blocking call runs on an IO thread because of subscribeOn; an exception it
                // throws reaches onError instead of the caller.
                String jid = DiscussionBean_.getInstance_(getContext()).createDiscussionChat(jids, RooyeeUI.getInstance().getConnection());
                subscriber.onNext(jid);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // A null or empty JID is dropped here, so no chat opens and onError is not called
                // either.
                return !TextUtils.isEmpty(s);
            }
        }).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Utils.L.d(TAG, "createDiscussionRoom onError: " + e);
                // The callback can arrive after the fragment has left its activity, so the toast
                // is shown only while an activity is still attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "创建讨论组失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                // Runs on the main thread because of observeOn, as starting an activity requires.
                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), s));
            }
        });
        mSubscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() unsubscribes any creation still running, so its callbacks cannot touch the
        // destroyed fragment, and it leaves the container reusable.
        mSubscriptions.clear();
    }
}
