/*
 * Shows album folders (image buckets) in a dialog pinned to the bottom of the screen and hands the
 * one the user taps to the host activity. showDialog reuses an instance already added under TAG or
 * creates one through newInstance, which stores the list in the arguments. onCreate reads the list
 * back into mDatas. When getBottomDialog builds the window, getDialogView inflates the layout and
 * initView binds mDatas to an ImageDirAdapter that calls back into onItemClick. onItemClick passes
 * the bucket to the listener captured in onAttach and then cancels the dialog.
 */
package cn.com.britevel.oa.module.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseBottomDialogFragment;
import cn.com.britevel.oa.module.mainpage.lightapp.more.BaseItemTouchListener;
import cn.com.britevel.oa.module.mine.feebback.adapter.ImageDirAdapter;
import cn.com.britevel.oa.view.DividerGridItemDecoration;
import cn.com.britevel.oa.view.imageselected.AlbumHelper;

import java.util.ArrayList;

/**
 * 图片目录选择底部弹窗
 */
public class ListImageDirDialogFragment extends BaseBottomDialogFragment implements BaseItemTouchListener<AlbumHelper.ImageBucket> {
    /**
     * The same string is used both to look up and to add the fragment, which is how showDialog
     * finds an instance that is already attached.
     */
    private static final String TAG = "ListImageDirDialogFragment";

    private ImageDirAdapter imageDirAdapter;
    private ArrayList<AlbumHelper.ImageBucket> mDatas;

    /**
     * Set only when the host activity implements the interface, and cleared in onDetach; while it
     * is null, taps close the dialog without reporting anything.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public Dialog getBottomDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
        dialog.setContentView(getDialogView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width plus BOTTOM|CENTER_HORIZONTAL gravity stretches the dialog across the screen
        // and anchors it to the bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        return dialog;
    }

    public static ListImageDirDialogFragment newInstance(ArrayList<AlbumHelper.ImageBucket> carLibraries) {
        ListImageDirDialogFragment fragment = new ListImageDirDialogFragment();
        Bundle args = new Bundle();
        // Keeping the list in the arguments lets onCreate read it back after the system re-creates
        // the fragment.
        args.putParcelableArrayList("param0", carLibraries);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListImageDirDialogFragment showDialog(FragmentActivity activity, ArrayList<AlbumHelper.ImageBucket> datas) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A fragment found by TAG is returned as it is, so it keeps the list it was created with
        // and the datas passed in this call is not used.
        ListImageDirDialogFragment bottomDialogFragment = (ListImageDirDialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (bottomDialogFragment == null) {
            bottomDialogFragment = ListImageDirDialogFragment.newInstance(datas);
        }
        // The isAdded check stops the same instance from being added twice.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        if (!activity.isFinishing() && bottomDialogFragment != null && !bottomDialogFragment.isAdded()) {
            fragmentManager.beginTransaction().add(bottomDialogFragment, TAG).commitAllowingStateLoss();
        }
        return bottomDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; mDatas then
        // stays null and is handed to the adapter as null.
        if (getArguments() != null) {
            mDatas = getArguments().getParcelableArrayList("param0");
        }
    }


    @Override
    public View getDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_list_image_dir_popup_dialog, null);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AlbumHelper.ImageBucket item, int position) {
        // The listener is called before cancel, so it receives the bucket while the dialog is
        // still showing.
        callBack(item);
        getDialog().cancel();
    }

    /**
     * 回调
     */
    private void callBack(AlbumHelper.ImageBucket floder) {
        if (mListener != null && floder != null) {
            mListener.onFragmentInteraction(floder);
        }
    }

    private void initView(View view) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //设置布局管理器，采用垂直列表
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //设置分割线
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        imageDirAdapter = new ImageDirAdapter(getContext(), mDatas);
        recyclerView.setAdapter(imageDirAdapter);
        // Registers this fragment as the adapter's BaseItemTouchListener, which routes item taps
        // to onItemClick.
        imageDirAdapter.setLintener(this);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(AlbumHelper.ImageBucket bucket);
    }
}
