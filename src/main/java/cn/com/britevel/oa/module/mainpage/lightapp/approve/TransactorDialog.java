/*
 * A modal dialog for picking an ordered set of people from the local base-data database, either by
 * browsing departments or by text search, and posting the picked list over EventBus when the user
 * taps complete. The constructor wires the views, then createData reads the caller's map and fills
 * the shared lists from the database according to the calling class, any scope list and
 * selectType, and initData binds adapters to those same list objects. After that, EventTransactor
 * events handled in onEventMainThread, together with the search box listeners, edit the lists and
 * re-sync the check marks. The dialog registers on EventBus when built and unregisters in dismiss,
 * which also empties every list.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter.AlreadyCandidateAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter.DepartmentMenuAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter.NoCandidateAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter.SearchResultAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventApproveProcess;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventTransactor;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.ItemDragHelperCallback;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.SpaceItemDecoration;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.TodoProcessHelper;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;


@SuppressWarnings("ALL")
public class TransactorDialog extends Dialog implements View.OnClickListener {
    private final static String TAG = "TransactorDialog";
    private Activity mActivity;
    private View mView;
    private LinearLayout ll_noCandidate;
    private LinearLayout ll_searchResult;
    private TextView tv_cancel;
    private EditText et_inputSearch;
    private TextView tv_complete;
    private ImageButton ib_cancel;
    private ListView lv_searchResult;
    private RecyclerView rv_alreadyCandidate;
    private RecyclerView rv_departmentMenu;
    private ListView lv_noCandidate;

    private AlreadyCandidateAdapter alreadyCandidateAdapter;
    /**
     * People currently picked. The same object is handed to AlreadyCandidateAdapter and posted on
     * complete, so it is edited in place and never reassigned.
     */
    private List<Person> alreadyCandidateList = new ArrayList<>();

    private DepartmentMenuAdapter departmentMenuAdapter;
    /**
     * Departments shown in the horizontal menu row. createData seeds the first entry, and
     * addDepartment appends an entry each time the user drills down.
     */
    private List<Department> departmentMenuList = new ArrayList<>();

    private NoCandidateAdapter noCandidateAdapter;
    /**
     * Child departments of the department being browsed; they take the first positions of
     * lv_noCandidate. findNoSelectedData replaces this object, so the adapter must get setData
     * again afterwards.
     */
    private List<Department> notSelectedDepartmentList = new ArrayList<>();
    /**
     * People of the department being browsed; they are listed after the departments in
     * lv_noCandidate. Like the department list, this object is replaced on each reload.
     */
    private List<Person> notSelectedPersonList = new ArrayList<>();

    private SearchResultAdapter searchResultAdapter;
    /**
     * Search hits. The list is cleared and refilled in place, so the adapter keeps a valid
     * reference. Elsewhere, a non-empty list is taken to mean the search view is showing.
     */
    private List<Person> searchResultList = new ArrayList<>();

    /**
     * User ids passed to both list adapters. It is filled from the map only when the caller is not
     * NormalApproveActivity.
     */
    private List<String> communicationList = new ArrayList<>();
    /**
     * When the caller is NormalApproveActivity and this list is non-empty, only these user ids are
     * offered, both when browsing and in search.
     */
    private List<String> scopeUserList = new ArrayList<>();
    /**
     * Chooses where people come from. Value 1 starts at the top division. Values 4 and 7 start at
     * the current user's department, with 4 listing people only and 7 listing child departments
     * too. Values 2 to 6 also switch createTopDivision and searchDepartmentDB to a lookup by
     * orgid.
     */
    private int selectType;
    private Department topDivision;
    /**
     * Org id used for the top division when no appName lookup applies.
     */
    private String topDivisionId = "1";
    private String appName;
    private TodoProcessHelper todoProcessHelper;
    /**
     * Number of grid columns for the picked people. It is also the count at which
     * refreshAlreadyCandidateView switches the panel from 62 dp to 124 dp high.
     */
    private final int COLUMN = 4;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Name of the calling class, read from the map. Only NormalApproveActivity gets the scope-list
     * and selectType handling.
     */
    private String fromClassName = "";

    /**
     * The order of steps matters. Views must exist before createData, because back() shows a toast
     * and dismisses. createData must run before initData, so the adapters start over filled lists.
     * defaultNoCandidate inside initData needs noCandidateAdapter already built.
     */
    public TransactorDialog(Activity context, int themeResId, Map<String, Object> map) {
        super(context, themeResId);
        mActivity = context;
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.fragment_process_transactor, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both calls the back key and outside touches do not close the dialog. Only the
        // cancel and complete buttons, or back(), dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(mView);
        // This is paired with the unregister call in dismiss. Without it, onEventMainThread would
        // get no events.
        EventBus.getDefault().register(this);
        todoProcessHelper = TodoProcessHelper.getInstance();
        findViews();
        createData(map);
        initData();
        if (alreadyCandidateList != null) {
            refreshAlreadyCandidateView(alreadyCandidateList.size());
        }
    }

    /**
     * Binds every list to its adapter and layout manager. The adapters hold the list objects
     * themselves, so later in-place edits show up after a notify call.
     */
    private void initData() {
        ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        // Turns on long-press dragging in the picked-person grid, using the callback above.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
        itemTouchHelper.attachToRecyclerView(rv_alreadyCandidate);

        alreadyCandidateAdapter = new AlreadyCandidateAdapter(mActivity.getApplicationContext(), alreadyCandidateList);
        rv_alreadyCandidate.setAdapter(alreadyCandidateAdapter);
        rv_alreadyCandidate.addItemDecoration(new SpaceItemDecoration(10, alreadyCandidateAdapter));
        gridLayoutManager = new GridLayoutManager(mActivity.getApplicationContext(), COLUMN);
        rv_alreadyCandidate.setLayoutManager(gridLayoutManager);


        linearLayoutManager = new LinearLayoutManager(mActivity.getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_departmentMenu.setLayoutManager(linearLayoutManager);

        departmentMenuAdapter = new DepartmentMenuAdapter(mActivity.getApplicationContext(), departmentMenuList);
        rv_departmentMenu.setAdapter(departmentMenuAdapter);

        noCandidateAdapter = new NoCandidateAdapter(mActivity.getApplicationContext());
        noCandidateAdapter.setData(notSelectedDepartmentList, notSelectedPersonList, communicationList);
        noCandidateAdapter.setListView(lv_noCandidate);
        lv_noCandidate.setAdapter(noCandidateAdapter);
        // Checks the rows of people who are already picked in the first browse list.
        defaultNoCandidate();

        searchResultAdapter = new SearchResultAdapter(mActivity.getApplicationContext());
        searchResultAdapter.setData(searchResultList, communicationList);
        searchResultAdapter.setListView(lv_searchResult);
        lv_searchResult.setAdapter(searchResultAdapter);

    }


    /**
     * EventBus 2 calls a method named onEventMainThread on the main thread, so every branch here
     * may touch views directly. The branch is chosen by the event id.
     */
    public void onEventMainThread(EventTransactor event_transactor) {
        if (EventTransactor.EVENT_DELETE_PERSON.equals(event_transactor.getId())) {
            // Which list to uncheck is decided by whether search results exist. getSize() gives
            // the picked count that sizes the panel.
            if (searchResultList.size() > 0) {
                refreshAlreadyCandidateView(event_transactor.getSize());
                romoveSearchResult(event_transactor.getPerson());
            } else {
                refreshAlreadyCandidateView(event_transactor.getSize());
                romoveNoCandidate(event_transactor.getPerson());
            }
        }
        else if (EventTransactor.EVENT_SELECTED_MENU_DEPARTMENT.equals(event_transactor.getId())) {
            // A department tapped in the menu row reloads the browse list with its children.
            // departmentMenuList itself is left as it is.
            updateNoCandidateAdapter(event_transactor.getDepartment().getOrgid());

        }
        else if (EventTransactor.EVENT_SELECTED_INVALID_DEPARTMENT.equals(event_transactor.getId())) {
            Utils.ToastUtils.show(mActivity, "您选中了无效部门");

        }
        else if (EventTransactor.EVENT_SELECTED_DEPARTMENT.equals(event_transactor.getId())) {
            // Drilling into a department adds it to the menu row first, then reloads the browse
            // list with its children.
            addDepartment(event_transactor.getDepartment());
            updateNoCandidateAdapter(event_transactor.getDepartment().getOrgid());

        }
        else if (EventTransactor.EVENT_COMMUNICATION.equals(event_transactor.getId())) {
            Utils.ToastUtils.show(mActivity, "此人员已经沟通过");

        }
        else if (EventTransactor.EVENT_SELECTED_PERSON.equals(event_transactor.getId())) {
            // The visible list is redrawn so its check marks show, and then addPerson either adds
            // the person or removes them again.
            if (searchResultList.size() > 0) {
                searchResultAdapter.notifyDataSetChanged();
            } else {
                noCandidateAdapter.notifyDataSetChanged();
            }
            addPerson(event_transactor.getPerson());

        }
    }

    /**
     * Appends the department to the menu row and scrolls it. If the new count n is at or before
     * the first visible position, or past the last one, it calls smoothScrollToPosition(n).
     * Otherwise it scrolls by the top offset of child n - first. For example, with 5 items and
     * positions 2 to 6 visible, child 3 is used.
     */
    private void addDepartment(Department department) {
        departmentMenuList.add(department);
        int dataSize = departmentMenuList.size();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int end = linearLayoutManager.findLastVisibleItemPosition();
        if (dataSize <= first) {
            rv_departmentMenu.smoothScrollToPosition(dataSize);
        } else if (dataSize <= end) {
            int top = rv_departmentMenu.getChildAt(dataSize - first).getTop();
            rv_departmentMenu.smoothScrollBy(0, top);
        } else {
            rv_departmentMenu.smoothScrollToPosition(dataSize);
        }
        departmentMenuAdapter.notifyDataSetChanged();
    }


    /**
     * Acts as a toggle. If a person with the same userid, as compared by strEqualStr, is already
     * picked, that entry is removed and the method returns. Otherwise the person is appended, the
     * panel resized, the grid scrolled, and notifyItemInserted is called with the new last index.
     * For example, going from 2 picks to 3 gives notifyItemInserted(2).
     */
    private void addPerson(Person selectedPerson) {

        for (int i = 0; i < alreadyCandidateList.size(); i++) {
            if (todoProcessHelper.strEqualStr(selectedPerson.getUserid(), alreadyCandidateList.get(i).getUserid())) {
                // Removing the entry while iterating is fine here, because the method returns
                // right away.
                alreadyCandidateList.remove(i);
                refreshAlreadyCandidateView(alreadyCandidateList.size());
                alreadyCandidateAdapter.notifyDataSetChanged();
                return;
            }
        }
        alreadyCandidateList.add(selectedPerson);
        refreshAlreadyCandidateView(alreadyCandidateList.size());

        int dataSize = alreadyCandidateList.size();
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int end = gridLayoutManager.findLastVisibleItemPosition();
        if (dataSize <= first) {
            rv_alreadyCandidate.smoothScrollToPosition(dataSize);
        } else if (dataSize <= end) {
            int top = rv_alreadyCandidate.getChildAt(dataSize - first).getTop();
            rv_alreadyCandidate.smoothScrollBy(0, top);
        } else {
            rv_alreadyCandidate.smoothScrollToPosition(dataSize);
        }
        // Only the appended row is announced, not a full data change.
        alreadyCandidateAdapter.notifyItemInserted(dataSize - 1);
    }

    /**
     * Unchecks the browse-list row of a person who was removed. When both lists are non-empty, a
     * position i above D, the number of departments, maps to person i - D - 1, so position D is
     * never matched. For example, with D = 2, position 3 is person 0. When either list is empty,
     * the index used is i - D.
     */
    private void romoveNoCandidate(Person person) {
        for (int i = 0; i < noCandidateAdapter.getCount(); i++) {
            if (notSelectedDepartmentList.size() > 0 && notSelectedPersonList.size() > 0) {
                if (i > notSelectedDepartmentList.size()) {
                    if (todoProcessHelper.strEqualStr(person.getUserid(), notSelectedPersonList.get(i - notSelectedDepartmentList.size() - 1).getUserid())) {
                        lv_noCandidate.setItemChecked(i, false);
                        break;
                    }
                }
            } else {
                if (notSelectedPersonList.size() > 0 && todoProcessHelper.strEqualStr(person.getUserid(), notSelectedPersonList.get(i - notSelectedDepartmentList.size()).getUserid())) {
                    lv_noCandidate.setItemChecked(i, false);
                    break;
                }
            }
        }
        noCandidateAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the children of orgid, which replaces both list objects. The adapter is then given
     * them again, all positions are unchecked because they now stand for other rows, the picked
     * people are re-checked, and the list jumps to the top.
     */
    private void updateNoCandidateAdapter(String orgid) {
        findNoSelectedData(orgid, true);
        noCandidateAdapter.setData(notSelectedDepartmentList, notSelectedPersonList, communicationList);
        noCandidateAdapter.setListView(lv_noCandidate);
        noCandidateAdapter.notifyDataSetChanged();
        for (int i = 0; i < noCandidateAdapter.getCount(); i++) {
            lv_noCandidate.setItemChecked(i, false);
        }
        defaultNoCandidate();
        lv_noCandidate.setSelection(0);
    }

    /**
     * For each picked person, finds that person's row with the same position mapping as
     * romoveNoCandidate and checks it. The break ends only the inner loop, so the next picked
     * person is looked up. The adapter is re-bound only when there are both picks and listed
     * people.
     */
    private void defaultNoCandidate() {
        for (int i = 0; i < alreadyCandidateList.size(); i++) {
            Person person = alreadyCandidateList.get(i);
            for (int j = 0; j < noCandidateAdapter.getCount(); j++) {
                if (notSelectedDepartmentList.size() > 0 && notSelectedPersonList.size() > 0) {
                    if (j > notSelectedDepartmentList.size()) {
                        if (todoProcessHelper.strEqualStr(person.getUserid(), notSelectedPersonList.get(j - notSelectedDepartmentList.size() - 1).getUserid())) {
                            lv_noCandidate.setItemChecked(j, true);
                            break;
                        }
                    }
                } else {
                    if (notSelectedPersonList.size() > 0) {
                        if (todoProcessHelper.strEqualStr(person.getUserid(), notSelectedPersonList.get(j - notSelectedDepartmentList.size()).getUserid())) {
                            lv_noCandidate.setItemChecked(j, true);
                            break;
                        }
                    }
                }
            }
        }
        if (alreadyCandidateList.size() > 0) {
            if (notSelectedPersonList.size() > 0) {
                noCandidateAdapter.setListView(lv_noCandidate);
                noCandidateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancel only closes the dialog. Complete posts the picked list before dismiss, which clears
     * that list and unregisters from EventBus. The clear-text button empties the search box, and
     * afterTextChanged then brings back the browse view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transactor_tv_cancel:
                dismiss();
                break;
            case R.id.transactor_tv_complete:
                EventBus.getDefault().post(new EventApproveProcess("", alreadyCandidateList));
                dismiss();
                break;
            case R.id.transactor_ib_cancel:
                et_inputSearch.setText("");
                break;
            default:
                break;
        }
    }


    /**
     * Loads the preset picks: a ready list of Person takes precedence, and a list of id strings is
     * converted by the helper. The rest is filled according to the caller. For
     * NormalApproveActivity it uses the scope list or selectType. For any other caller, selectType
     * is set to 1 and the top division is browsed. A DbException leaves whatever was filled before
     * it.
     */
    private void createData(Map<String, Object> map) {
        try {
            if (map.get("defaultUserObjList") != null) {
                alreadyCandidateList.addAll((List<Person>) map.get("defaultUserObjList"));
            } else if (map.get("defaultUserStrList") != null) {
                List<Person> tempAlreadyCandidateList = todoProcessHelper.defaultAlreadyCandidateRule((List<String>) map.get("defaultUserStrList"));
                alreadyCandidateList.addAll(tempAlreadyCandidateList);
            }
            if (map.get("appName") != null) {
                appName = (String) map.get("appName");
            }
            // The map is expected to carry "className", because the equals call on the next line
            // dereferences it.
            fromClassName = (String) map.get("className");
            if (fromClassName.equals(NormalApproveActivity.class.getName())) {
                scopeUserList = (List<String>) map.get("scoperUserList");
                // The cast unboxes the value, so the map must hold an Integer under "selectType".
                selectType = (int) map.get("selectType");
                // A usable scope list gets a name-only menu entry with no orgid. Each id is then
                // looked up as given, then in upper case, then in lower case, and ids with no
                // match are skipped.
                if (scopeUserList != null && !scopeUserList.isEmpty()&&!TextUtils.isEmpty(scopeUserList.get(0))) {
                    Department newDepartment = new Department();
                    newDepartment.setOrgname("可选人员");
                    departmentMenuList.add(newDepartment);
                    for (String userId : scopeUserList) {
                        Person person = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", userId).findFirst();
                        if (person == null) {
                            person = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", userId.toUpperCase()).findFirst();
                            if (person == null) {
                                person = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", userId.toLowerCase()).findFirst();
                            }
                        }
                        if (person != null) {
                            notSelectedPersonList.add(person);
                        }
                    }
                } else {
                    switch (selectType) {
                        case 1:
                            createTopDivision(topDivisionId);
                            if (topDivision != null) {
                                findNoSelectedData(topDivision.getOrgid(), true);
                            }
                            break;
                        case 4:
                        case 7:
                            // Looks up the current user by C.USER_NAME. If no row is found, the
                            // dialog is closed through back() and nothing more is loaded.
                            Person person = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", C.USER_NAME).findFirst();
                            if (person == null) {
                                back();
                                return;
                            } else {
                                createTopDivision(person.getOrgid());
                                if (selectType == 4) {
                                    // Type 4 lists only the people of the user's own department.
                                    // Type 7 also lists its child departments.
                                    findNoSelectedData(person.getOrgid(), false);
                                } else if (selectType == 7) {
                                    findNoSelectedData(person.getOrgid(), true);
                                }
                            }
                            break;
                        default:
                            Utils.ToastUtils.show(mActivity, "选择办理人数据异常");
                            break;
                    }
                }
            } else {
                // Callers other than NormalApproveActivity always browse from the top division.
                selectType = 1;
                if (map.get("communicationList") != null) {
                    communicationList = (List<String>) map.get("communicationList");
                }
                createTopDivision(topDivisionId);
                if (topDivision != null) {
                    findNoSelectedData(topDivision.getOrgid(), true);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the first menu entry. If selectType is outside 2 to 6 and appName is set, it takes
     * the department whose arg1 is "1" and whose arg0 equals appName. Otherwise it looks up orgid.
     * For example, type 1 with an appName uses the arg query, while type 4 uses the orgid. If
     * nothing is found, back() closes the dialog.
     */
    private void createTopDivision(String orgid) {
        try {
            if ((selectType < 2 || selectType > 6) && !TextUtils.isEmpty(appName)) {
                topDivision = DBManager.newInstance().getBaseDB().selector(Department.class).where("arg1", "=", "1").and("arg0", "=", appName).findFirst();
            } else {
                topDivision = DBManager.newInstance().getBaseDB().selector(Department.class).where("orgid", "=", orgid).findFirst();
            }
            if (topDivision == null) {
                back();
            } else {
                departmentMenuList.add(topDivision);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the browse lists with the contents of orgid, and does nothing for an empty orgid.
     * When isSelecteDepartment is false, the department list is only cleared in place and stays
     * empty.
     */
    private void findNoSelectedData(String orgid, boolean isSelecteDepartment) {
        if (!TextUtils.isEmpty(orgid)) {
            try {
                if (notSelectedDepartmentList.size() > 0) {
                    notSelectedDepartmentList.clear();
                }
                if (notSelectedPersonList.size() > 0) {
                    notSelectedPersonList.clear();
                }
                if (isSelecteDepartment) {
                    notSelectedDepartmentList = getSelectDepartmentList(orgid);
                }
                notSelectedPersonList = getSelectPersonList(orgid);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the search rows of people who are already picked. Search positions map one to one
     * onto searchResultList, with no offset.
     */
    private void defaultSearchResult() {
        for (int i = 0; i < alreadyCandidateList.size(); i++) {
            Person person = alreadyCandidateList.get(i);
            for (int j = 0; j < searchResultAdapter.getCount(); j++) {
                if (searchResultList.size() > 0) {
                    if (todoProcessHelper.strEqualStr(person.getUserid(), searchResultList.get(j).getUserid())) {
                        lv_searchResult.setItemChecked(j, true);
                        break;
                    }
                }

            }
        }
        if (alreadyCandidateList.size() > 0) {
            if (searchResultList.size() > 0) {
                searchResultAdapter.setListView(lv_searchResult);
                searchResultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unchecks the search row of a removed person, matched by userid.
     */
    private void romoveSearchResult(Person person) {
        for (int i = 0; i < searchResultList.size(); i++) {
            if (todoProcessHelper.strEqualStr(person.getUserid(), searchResultList.get(i).getUserid())) {
                lv_searchResult.setItemChecked(i, false);
                break;
            }
        }
        searchResultAdapter.notifyDataSetChanged();
    }

    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() <= 0) {
                ll_noCandidate.setVisibility(View.VISIBLE);
                ll_searchResult.setVisibility(View.GONE);
                ib_cancel.setVisibility(View.GONE);
                if (searchResultList.size() > 0) {
                    searchResultList.clear();
                }
                for (int i = 0; i < noCandidateAdapter.getCount(); i++) {
                    lv_noCandidate.setItemChecked(i, false);
                }
                defaultNoCandidate();
            } else {
                ib_cancel.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Fills searchResultList for keyStr. A scope list, when present, is the only source and is
     * loaded whole. Otherwise selectType picks the source. Without a scope list, selectType 1 takes
     * the rows as they are, so the SQL LIKE is the only matching. Other cases filter in memory.
     */
    private void searchDatabases(String keyStr) {
        DbManager mBaseDB = DBManager.newInstance().getBaseDB();
        if (searchResultList.size() > 0) {
            searchResultList.clear();
        }
        List<Person> personList = new ArrayList<>();
        try {
            // Scope ids are resolved with the same exact, upper-case, lower-case fallback that
            // createData uses.
            if (scopeUserList != null && !scopeUserList.isEmpty()) {
                for (String userId : scopeUserList) {
                    Person person = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", userId).findFirst();
                    if (person == null) {
                        person = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", userId.toUpperCase()).findFirst();
                        if (person == null) {
                            person = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", userId.toLowerCase()).findFirst();
                        }
                    }
                    if (person != null) {
                        personList.add(person);
                    }
                }
            } else {
                switch (selectType) {
                    case 1:
                        personList = searchDepartmentDB(topDivisionId, keyStr);
                        break;
                    case 4:
                    case 7:
                        // Type 4 loads the user's whole department with no key filter, leaving the
                        // matching to the in-memory pass below. Type 7 collects people through
                        // searchDepartmentDB.
                        Person person = mBaseDB.selector(Person.class).where("userid", "=", C.USER_NAME).findFirst();
                        if (person == null) {
                            back();
                            return;
                        } else {
                            if (selectType == 4) {
                                personList = getSelectPersonList(person.getOrgid());
                            } else if (selectType == 7) {
                                personList = searchDepartmentDB(person.getOrgid(), keyStr);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            if (selectType == 1 && (scopeUserList == null || scopeUserList.isEmpty())) {
                searchResultList.clear();
                searchResultList.addAll(personList);
            } else {
                // The in-memory match removes spaces and upper-cases the key, then looks for it
                // inside the string returned by Person.toString(). For example, "a b" is matched
                // as "AB".
                String newKeyStr = keyStr.replaceAll(" ", "").toUpperCase();
                for (Person person : personList) {
                    if (person.toString().contains(newKeyStr)) {
                        searchResultList.add(person);
                    }
                }
            }

            // An empty result shows a toast, but the adapter is still refreshed so that old rows
            // disappear.
            if (searchResultList.size() <= 0) {
                Utils.ToastUtils.show(mActivity, "未搜索到任何相关的数据");
            }
            searchResultAdapter.setData(searchResultList, communicationList);
            // All search checks are reset here. The editor listener then calls defaultSearchResult
            // to re-check the picked people.
            for (int i = 0; i < searchResultList.size(); i++) {
                lv_searchResult.setItemChecked(i, false);
            }
            searchResultAdapter.setListView(lv_searchResult);
            searchResultAdapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * For type 1, orgid is ignored and every person matching keyStr in SQL is returned. For other
     * types, departments are chosen by orgid, or by arg0 equal to appName when the type is outside
     * 2 to 6 and appName is set. The people directly in each of those departments are returned
     * unfiltered, and a DbException yields the list built so far.
     */
    private List<Person> searchDepartmentDB(String orgid, String keyStr) {
        DbManager mBaseDB = DBManager.newInstance().getBaseDB();
        List<Person> personList = new ArrayList<>();
        List<Person> tempPersonList = new ArrayList<>();
        List<Department> tempDepartmentList = new ArrayList<>();
        try {
            if (selectType == 1) {
                tempPersonList = getSearchPersonList(keyStr);
                personList.clear();
                personList.addAll(tempPersonList);
            } else {
                if ((selectType >= 2 && selectType <= 6)||TextUtils.isEmpty(appName)) {
                    tempDepartmentList = mBaseDB.selector(Department.class).where("orgid", "=", orgid).findAll();
                } else {
                    tempDepartmentList = mBaseDB.selector(Department.class).where("arg0", "=", appName).findAll();
                }
                if (tempDepartmentList != null && !tempDepartmentList.isEmpty()) {
                    for (Department mDepartment : tempDepartmentList) {
                        tempPersonList = getSelectPersonList(mDepartment.getOrgid());
                        if (tempPersonList != null && !tempPersonList.isEmpty()) {
                            personList.addAll(tempPersonList);
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return personList;
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action runs a search. Returning false leaves the action
            // unconsumed, so the editor's default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = et_inputSearch.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ib_cancel.setVisibility(View.GONE);
                    Utils.ToastUtils.show(mActivity, "请输入搜索姓名/拼音");
                } else {
                    ll_noCandidate.setVisibility(View.GONE);
                    ll_searchResult.setVisibility(View.VISIBLE);
                    ib_cancel.setVisibility(View.VISIBLE);
                    searchDatabases(key);
                    defaultSearchResult();
                }
            }
            return false;
        }
    };

    /**
     * Posts the resize to the UI thread. A count of COLUMN or more gives a 124 dp panel and a
     * smaller count gives 62 dp, both with a 15 dp bottom margin. For example, 3 picks give 62 dp
     * and 4 picks give 124 dp.
     */
    private void refreshAlreadyCandidateView(final int size) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams ll = null;
                if (size >= COLUMN) {
                    ll = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, Utils.DisplayUtil.dip2px(124));
                    ll.setMargins(0, 0, 0, Utils.DisplayUtil.dip2px(15));
                    rv_alreadyCandidate.setLayoutParams(ll);
                } else {
                    ll = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, Utils.DisplayUtil.dip2px(62));
                    ll.setMargins(0, 0, 0, Utils.DisplayUtil.dip2px(15));
                    rv_alreadyCandidate.setLayoutParams(ll);
                }
            }
        });
    }

    private void findViews() {
        ll_noCandidate = (LinearLayout) mView.findViewById(R.id.transactor_ll_no_candidate);
        ll_searchResult = (LinearLayout) mView.findViewById(R.id.transactor_ll_search_result);
        tv_cancel = (TextView) mView.findViewById(R.id.transactor_tv_cancel);
        et_inputSearch = (EditText) mView.findViewById(R.id.transactor_et_input_search);
        tv_complete = (TextView) mView.findViewById(R.id.transactor_tv_complete);
        ib_cancel = (ImageButton) mView.findViewById(R.id.transactor_ib_cancel);
        lv_searchResult = (ListView) mView.findViewById(R.id.transactor_lv_search_result);
        // Multiple-choice mode keeps a check state per position, and setItemChecked elsewhere
        // depends on it. The same holds for lv_noCandidate below.
        lv_searchResult.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        rv_alreadyCandidate = (RecyclerView) mView.findViewById(R.id.transactor_rv_already_candidate);
        rv_departmentMenu = (RecyclerView) mView.findViewById(R.id.transactor_rv_department_menu);
        lv_noCandidate = (ListView) mView.findViewById(R.id.transactor_lv_no_candidate);
        lv_noCandidate.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tv_cancel.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        ib_cancel.setOnClickListener(this);
        et_inputSearch.addTextChangedListener(textChangedListener);
        et_inputSearch.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Shows a base-data error toast and closes the dialog, which also clears the lists and
     * unregisters from EventBus.
     */
    private void back() {
        Utils.ToastUtils.show(mActivity, "基础数据异常");
        TransactorDialog.this.dismiss();
    }

    /**
     * The lists are cleared in place, not reassigned, so adapters holding them are emptied as
     * well. The unregister call matches the register call in the constructor.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (alreadyCandidateList.size() > 0) {
            alreadyCandidateList.clear();
        }
        if (departmentMenuList.size() > 0) {
            departmentMenuList.clear();
        }
        if (notSelectedDepartmentList.size() > 0) {
            notSelectedDepartmentList.clear();
        }
        if (notSelectedPersonList.size() > 0) {
            notSelectedPersonList.clear();
        }
        if (searchResultList.size() > 0) {
            searchResultList.clear();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Returns the direct children of orgid, sorted by ordersign as a number ascending and then by
     * orgid as an integer. The result is an empty list, not null, when there are no rows. The id
     * is bound as an argument rather than joined into the SQL.
     */
    private List<Department> getSelectDepartmentList(String orgid) throws DbException {
        List<Department> mDepartmentList = new ArrayList<>();
        String sql = "SELECT * FROM department WHERE orgparentid=?" +
                " ORDER BY CAST(ordersign AS float) ASC,CAST(orgid AS int) ASC";
        SqlInfo sqlInfo = new SqlInfo(sql);
        sqlInfo.addBindArg(new KeyValue("orgparentid", orgid));
        Cursor mCursor = DBManager.newInstance().getBaseDB().execQuery(sqlInfo);
        int mOrgidColumnIndex = mCursor.getColumnIndex("orgid");
        int mOrgnameColumnIndex = mCursor.getColumnIndex("orgname");
        int mOrgcodeColumnIndex = mCursor.getColumnIndex("orgcode");
        int mOrgparentidColumnIndex = mCursor.getColumnIndex("orgparentid");
        int mHaschildColumnIndex = mCursor.getColumnIndex("haschild");
        int mLastupdatetimeColumnIndex = mCursor.getColumnIndex("lastupdatetime");
        int mOrdersnColumnIndex = mCursor.getColumnIndex("ordersign");
        int mSystemcodeColumnIndex = mCursor.getColumnIndex("systemcode");
        int mExtfield1ColumnIndex = mCursor.getColumnIndex("arg0");
        int mExtfield2ColumnIndex = mCursor.getColumnIndex("arg1");
        int mExtfield3ColumnIndex = mCursor.getColumnIndex("arg2");
        while (mCursor.moveToNext()) {
            Department mDepartment = new Department();
            mDepartment.setOrgid(mCursor.getString(mOrgidColumnIndex));
            mDepartment.setOrgname(mCursor.getString(mOrgnameColumnIndex));
            mDepartment.setOrgcode(mCursor.getString(mOrgcodeColumnIndex));
            mDepartment.setOrgparentid(mCursor.getString(mOrgparentidColumnIndex));
            mDepartment.setHaschild(mCursor.getString(mHaschildColumnIndex));
            mDepartment.setLastupdatetime(mCursor.getString(mLastupdatetimeColumnIndex));
            mDepartment.setOrdersign(mCursor.getString(mOrdersnColumnIndex));
            mDepartment.setSystemcode(mCursor.getString(mSystemcodeColumnIndex));
            mDepartment.setArg0(mCursor.getString(mExtfield1ColumnIndex));
            mDepartment.setArg1(mCursor.getString(mExtfield2ColumnIndex));
            mDepartment.setArg2(mCursor.getString(mExtfield3ColumnIndex));
            mDepartmentList.add(mDepartment);
        }
        IOUtil.closeQuietly(mCursor);
        return mDepartmentList;
    }


    /**
     * Returns the people whose orgid matches, sorted by ordersign as a number descending and then
     * by pinyinInitial. The columns are copied into Person fields by name.
     */
    private List<Person> getSelectPersonList(String orgid) throws DbException {
        List<Person> mPersonList = new ArrayList<>();
        String sql = "SELECT * FROM person WHERE orgid=?" +
                " ORDER BY CAST(ordersign AS float) DESC,pinyinInitial ASC";
        SqlInfo sqlInfo = new SqlInfo(sql);
        sqlInfo.addBindArg(new KeyValue("orgid", orgid));
        Cursor mCursor = DBManager.newInstance().getBaseDB().execQuery(sqlInfo);
        int mUseridColumnIndex = mCursor.getColumnIndex("userid");
        int mOrgidColumnIndex = mCursor.getColumnIndex("orgid");
        int mUsernameColumnIndex = mCursor.getColumnIndex("username");
        int mPhoneColumnIndex = mCursor.getColumnIndex("phone");
        int mEmailColumnIndex = mCursor.getColumnIndex("email");
        int mStatusColumnIndex = mCursor.getColumnIndex("status");
        int mIsldapColumnIndex = mCursor.getColumnIndex("isldap");
        int mLastupdatetimeColumnIndex = mCursor.getColumnIndex("lastupdatetime");
        int mPinyinInitialColumnIndex = mCursor.getColumnIndex("pinyinInitial");
        int mOrdersignColumnIndex = mCursor.getColumnIndex("ordersign");
        int mSystemcodeColumnIndex = mCursor.getColumnIndex("systemcode");
        while (mCursor.moveToNext()) {
            Person mPerson = new Person();
            mPerson.setUserid(mCursor.getString(mUseridColumnIndex));
            mPerson.setOrgid(mCursor.getString(mOrgidColumnIndex));
            mPerson.setUsername(mCursor.getString(mUsernameColumnIndex));
            mPerson.setPhone(mCursor.getString(mPhoneColumnIndex));
            mPerson.setEmail(mCursor.getString(mEmailColumnIndex));
            mPerson.setStatus(mCursor.getString(mStatusColumnIndex));
            mPerson.setIsldap(mCursor.getString(mIsldapColumnIndex));
            mPerson.setLastupdatetime(mCursor.getString(mLastupdatetimeColumnIndex));
            mPerson.setPinyinInitial(mCursor.getString(mPinyinInitialColumnIndex));
            mPerson.setOrdersign(mCursor.getString(mOrdersignColumnIndex));
            mPerson.setSystemcode(mCursor.getString(mSystemcodeColumnIndex));
            mPersonList.add(mPerson);
        }
        IOUtil.closeQuietly(mCursor);
        return mPersonList;
    }

    /**
     * Matches the key anywhere in username, userid or pinyinInitial. In SQLite, LIKE ignores ASCII
     * case, and a % or _ in the key acts as a wildcard.
     */
    private List<Person> getSearchPersonList(String keyStr) throws DbException {
        List<Person> mPersonList = new ArrayList<>();
        // Escape single quotes so the typed search text cannot break out of the SQL literal
        String safeKeyStr = keyStr.replace("'", "''");
        String sql = "SELECT * FROM person WHERE 1=1"
                + " AND (username LIKE  '%" + safeKeyStr + "%' OR userid LIKE '%" + safeKeyStr + "%'"
                + " OR pinyinInitial LIKE '%" + safeKeyStr + "%') "
                + "ORDER BY CAST(ordersign AS float) DESC,pinyinInitial ASC";
        Cursor mCursor = DBManager.newInstance().getBaseDB().execQuery(sql);
        int mUseridColumnIndex = mCursor.getColumnIndex("userid");
        int mOrgidColumnIndex = mCursor.getColumnIndex("orgid");
        int mUsernameColumnIndex = mCursor.getColumnIndex("username");
        int mPhoneColumnIndex = mCursor.getColumnIndex("phone");
        int mEmailColumnIndex = mCursor.getColumnIndex("email");
        int mStatusColumnIndex = mCursor.getColumnIndex("status");
        int mIsldapColumnIndex = mCursor.getColumnIndex("isldap");
        int mLastupdatetimeColumnIndex = mCursor.getColumnIndex("lastupdatetime");
        int mPinyinInitialColumnIndex = mCursor.getColumnIndex("pinyinInitial");
        int mOrdersignColumnIndex = mCursor.getColumnIndex("ordersign");
        int mSystemcodeColumnIndex = mCursor.getColumnIndex("systemcode");
        while (mCursor.moveToNext()) {
            Person mPerson = new Person();
            mPerson.setUserid(mCursor.getString(mUseridColumnIndex));
            mPerson.setOrgid(mCursor.getString(mOrgidColumnIndex));
            mPerson.setUsername(mCursor.getString(mUsernameColumnIndex));
            mPerson.setPhone(mCursor.getString(mPhoneColumnIndex));
            mPerson.setEmail(mCursor.getString(mEmailColumnIndex));
            mPerson.setStatus(mCursor.getString(mStatusColumnIndex));
            mPerson.setIsldap(mCursor.getString(mIsldapColumnIndex));
            mPerson.setLastupdatetime(mCursor.getString(mLastupdatetimeColumnIndex));
            mPerson.setPinyinInitial(mCursor.getString(mPinyinInitialColumnIndex));
            mPerson.setOrdersign(mCursor.getString(mOrdersignColumnIndex));
            mPerson.setSystemcode(mCursor.getString(mSystemcodeColumnIndex));
            mPersonList.add(mPerson);
        }
        IOUtil.closeQuietly(mCursor);
        return mPersonList;
    }
}
