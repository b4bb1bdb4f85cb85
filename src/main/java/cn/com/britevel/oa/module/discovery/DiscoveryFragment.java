/*
 * Shows the Discovery list and, each time the fragment resumes, checks whether the entry with id 2
 * has a new post by someone other than the current user, then marks that entry and posts a badge
 * event. initView builds the header bar and list, initData fills the adapter from DiscoveryHelper
 * and creates the flag maps, and onResume runs checkNewMessages. The fetch, comparison and avatar
 * load run on an io thread, and onCheckNewMessageFinally applies the result on the main thread.
 * The SparseBooleanArray and SparseArray fields are keyed by module id and are shared by
 * onItemClick and the background check.
 */
package cn.com.britevel.oa.module.discovery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseFragment;
import cn.com.britevel.oa.http.model.OperationModel;
import cn.com.britevel.oa.module.discovery.adapter.DiscoveryAdapter;
import cn.com.britevel.oa.module.discovery.bean.DiscoveryMessage;
import cn.com.britevel.oa.module.discovery.help.DiscoveryHelper;
import cn.com.britevel.oa.module.mainpage.bean.SetTabBadgeCountBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DiscoveryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle keys under which newInstance stores the two strings that onCreate reads back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * 是否有可见
     */
    private boolean isUserVisible;
    /**
     * 标题栏
     */
    private HeaderBar headerBar;
    /**
     * 发现主列表
     */
    private ListView listView;
    /**
     * 适配器
     */
    private DiscoveryAdapter adapter;
    /**
     * 各模块是否正在检查新消息
     */
    private SparseBooleanArray checkNewMessageMap;
    /**
     * Per module id, false until a check has stored a baseline hash; a tap on entry 2 resets it so
     * the next check only re-records the baseline and shows nothing.
     */
    private SparseBooleanArray checkNewMessageMap_needUpdate;
    /**
     * Per module id, true once the user has opened the entry, which hides the badge for an
     * unchanged post until a post with a different hash appears.
     */
    private SparseBooleanArray checkNewMessageMap_hasClick;
    /**
     * Per module id, the MD5 of the latest post's JSON seen by the previous check.
     */
    private SparseArray<String> checkNewMessageInfoMap;

    public DiscoveryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_discovery, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on every resume; onViewCreated runs before onResume, so initData has already
        // created the maps this check reads.
        checkNewMessages();
    }

    public static DiscoveryFragment newInstance(String param1, String param2) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        headerBar = new HeaderBar(mActivity, view, null);
        headerBar.setBack(0);
        headerBar.setTitle("发现");
        headerBar.addSkinView();
        listView = (ListView) view.findViewById(R.id.disocover_lv_main);
        adapter = new DiscoveryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        //发现列表
        List<DiscoveryMessage> mList = DiscoveryHelper.getInstance().getDiscoveryModular();
        // The size is only an initial capacity; the maps are keyed by module id, not list
        // position.
        checkNewMessageMap = new SparseBooleanArray(mList.size());
        checkNewMessageMap_needUpdate = new SparseBooleanArray(mList.size());
        checkNewMessageMap_hasClick = new SparseBooleanArray(mList.size());
        checkNewMessageInfoMap = new SparseArray<String>(mList.size());
        adapter.setList(mList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiscoveryMessage discoveryMessage = adapter.getItem(position);
        // Tapping clears the item's new-post mark right away, whether or not the entry can then be
        // opened.
        if (discoveryMessage.isNewMessage()) {
            discoveryMessage.setNewMessage(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        switch (discoveryMessage.getId()) {
            case 2:
                OperationModel.getInstance().operationWorker();
                // Entry 2 opens only when the connection is up and a coworker server is set;
                // otherwise a toast is shown and the flags stay unchanged.
                if (RooyeeUI.getInstance().getConnection().isConnected()) {
                    if (TextUtils.isEmpty(RooyeeUI.getInstance().getFeatureManager().getCoWorkersServer())) {
                        Toast.makeText(getContext(), "正在加载同事圈服务器", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(RooyeeIntentBuilder.buildCoworker(mActivity));
                        // After opening, the next check re-records the baseline, and the badge
                        // stays hidden while the latest post is unchanged.
                        checkNewMessageMap_needUpdate.put(2, false);
                        checkNewMessageMap_hasClick.put(2, true);
                    }
                } else {
                    Toast.makeText(mActivity, "消息服务正在连接中，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                // Entry 4 opens RecruitingActivity, and entry 8 only calls operationMeet; other
                // ids do nothing beyond clearing the mark.
                startActivity(RecruitingActivity.class);
                break;
            case 8:
                OperationModel.getInstance().operationMeet();
                break;
        }
    }

    private void checkNewMessages() {
        int mCount = adapter.getCount();
        for (int i = 0; i < mCount; i++) {
            final DiscoveryMessage adapterItem = adapter.getItem(i);
            // Only entries with id 2 start a check.
            switch (adapterItem.getId()) {
                case 2:
                    getMomentsNewMessage(adapterItem);
                    break;
            }
        }
    }

    private void getMomentsNewMessage(final DiscoveryMessage adapterItem) {
        // Skips the check while one is already running for id 2; the flag is set in the first map
        // step on the io thread and is cleared in onCheckNewMessageFinally.
        if (!checkNewMessageMap.get(2, false)) {
            // Each step passes along the owner of a post to flag, or an empty string for none; the
            // chain runs on Schedulers.io() and delivers to the main thread.
            Single.just("").map(new Func1<String, String>() {
                @Override
                public String call(String s) {
                    checkNewMessageMap.put(2, true);
                    return s;
                }
            }).map(new Func1<String, String>() {
                @Override
                public String call(String s) {
                    RyCoworkersManager cm = RooyeeUI.getInstance().getCoworkersManager();
                    try {
                        // Passes the current time as a UTC string and looks only at the first
                        // returned post.
                        List<RyDynamic> dynamics = cm.getAllTargetPageDynamic(local2UTC(new Date()), null, 1, 0);
                        if (dynamics == null || dynamics.isEmpty()) {
                            return "";
                        }
                        RyDynamic mRyDynamic = dynamics.get(0);
                        final String jid = C.USER_NAME + "@" + RooyeeUI.getInstance().getConnection().getServiceName();
                        // The user's own latest post never raises a mark.
                        if (XMPPUtils.sameJid(jid, mRyDynamic.getOwner(), false)) {
                            return "";
                        }
                        // The new hash is stored before the decision below, so each check compares
                        // against the previous check's hash, which is empty on the first run.
                        String tmpEncode = checkNewMessageInfoMap.get(2,"");
                        String mEncode = Utils.MD5Utils.encode(JsonUtils.writeValueAsString(mRyDynamic));
                        checkNewMessageInfoMap.put(2,mEncode);
                        // The first check after start, or after a tap on entry 2, only records a
                        // baseline and returns no owner.
                        if (!checkNewMessageMap_needUpdate.get(2)) {
                            checkNewMessageMap_needUpdate.put(2, true);
                            return "";
                        }else if (!TextUtils.isEmpty(tmpEncode) && TextUtils.equals(mEncode,tmpEncode) || XMPPUtils.sameJid(jid, mRyDynamic.getOwner(), false)) {
                            return (checkNewMessageMap_hasClick.get(2)) ? "" : mRyDynamic.getOwner();
                        }
                        // A post with a different hash clears the earlier tap, so the mark shows
                        // again.
                        checkNewMessageMap_hasClick.put(2, false);
                        return mRyDynamic.getOwner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            }).map(new Func1<String, Bitmap>() {
                @Override
                public Bitmap call(String s) {
                    // An empty owner maps to a null bitmap, which onCheckNewMessageFinally treats
                    // as no new post.
                    return (!TextUtils.isEmpty(s)) ? RooyeeUI.getInstance().getApplicationBean().getHeadImageBitmap(s, 80) : null;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap value) {
                            onCheckNewMessageFinally(adapterItem, value);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Errors still go through the finishing step, so the running flag is
                            // cleared and the mark is removed.
                            onCheckNewMessageFinally(adapterItem, null);
                        }
                    });
        }
    }

    /**
     * Runs on the main thread. A non-null bitmap sets the mark, the adapter's avatar and a
     * SetTabBadgeCountBean(2, 1). A null bitmap clears them and posts (2, 0). It always clears the
     * running flag so the next resume can check again.
     */
    private void onCheckNewMessageFinally(DiscoveryMessage adapterItem, Bitmap bitmap) {
        adapterItem.setNewMessage((bitmap != null));
        adapter.setNewMessage(adapterItem.getId(), bitmap != null, bitmap);
        adapter.notifyDataSetChanged();
        checkNewMessageMap.put(adapterItem.getId(), false);
        EventBus.getDefault().post(new SetTabBadgeCountBean(2, (bitmap != null)? 1:0));
    }

    /**
     * Formats as yyyy-MM-dd'T'HH:mm:ss'Z' in UTC; for example, 08:30 local time on a UTC+8 device
     * becomes 00:30. A new formatter is created per call because SimpleDateFormat is not
     * thread-safe and this runs on io threads.
     */
    private String local2UTC(Date date) {
        SimpleDateFormat utcFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = utcFormater.format(date);
        return utcTime;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the visibility hint given by the host.
        isUserVisible = isVisibleToUser;
    }
}
