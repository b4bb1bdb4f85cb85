package cn.com.britevel.oa.utils;

import android.content.Context;

import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.http.bean.TodoNumberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * oa待办数据缓存
 */
public class TodoCenterUtil {

    /**
     * Created on the first getInstaner call. The synchronized getter ensures only one instance is
     * built.
     */
    private static TodoCenterUtil instaner;

    /**
     * 记录待办未读状态
     */
    private Map<String, Boolean> clickItemStatusMap = new HashMap<>();
    private Map<String, Boolean> unreadStatusMap = new HashMap<>();
    private List<String> hasProcessedUnreadDocuments = new ArrayList<>();
    private int unread_to_read = 0;
    private int todo_to_done = 0;
    private long startTime;

    private TodoCenterUtil() {

    }

    /**
     * 获取实例化对象
     */
    public static synchronized TodoCenterUtil getInstaner() {
        if (instaner == null) {
            instaner = new TodoCenterUtil();
        }
        return instaner;
    }

    /**
     * 添加点击状态
     */
    public void addItemReadStatus(Context context, String todoid, String time) {
        // The key is plain concatenation, so id "1" with time "23" and id "12" with time "3" both
        // give "123".
        clickItemStatusMap.put(todoid+time, true);
    }

    /**
     * 查询点击待办的状态
     */
    public boolean isItemReadStatus(Context context, String todoid, String time) {

        Boolean flag = clickItemStatusMap.get(todoid+time);
        // A missing key reads as false. Only true is ever stored, so this returns true exactly
        // when the item was recorded.
        return flag == null ? false : flag;

    }

    /**
     * 更新未读待办数据
     */
    public void updateUnRead(Context context, String unid, String time) {
        unreadStatusMap.put(unid+time, true);
    }

    /**
     * 查询待办的未读状态
     */
    public boolean isUnRead(Context context, String unid, String time) {
        Boolean flag = unreadStatusMap.get(unid+time);
        return flag == null ? false : flag;
    }

    /**
     * 删除重复Item
     */
    public void removeUnRead(Context context, List<TodoListBean> responseList) {
        // Matches are collected first and removed afterwards, because removing from responseList
        // inside the for-each would break that iteration.
        List<TodoListBean> list = new ArrayList<>();
        for (TodoListBean bean : responseList) {

            if (isUnRead(context, bean.unid, bean.time)) {
                list.add(bean);
            }
        }

        for (TodoListBean bean : list) {
            // remove(Object) deletes the first element equal to bean.
            responseList.remove(bean);
        }
    }

    /**
     * 重置所有缓存数据
     */
    public void clearAllReadRecorder() {
        if (null != unreadStatusMap)
            unreadStatusMap.clear();
        if (null != clickItemStatusMap)
            clickItemStatusMap.clear();
        if(null != hasProcessedUnreadDocuments)
            hasProcessedUnreadDocuments.clear();

        unread_to_read = 0;
        todo_to_done = 0;
    }

    /**
     * 将未读改变为已读数量
     */
    public void addUnReadToRead() {
        // Each increment also restarts the 20-second window checked in getUnReadToRead.
        startTime = System.currentTimeMillis();
        unread_to_read ++;
    }

    /**
     * 已处理完成数量
     */
    public void addTodoToDone(){
        todo_to_done ++;
    }

    public int getUnReadToRead() {
        // If more than 20000 ms have passed since the last addUnReadToRead, the count resets to 0.
        // For example, increments at t=0 s and t=5 s read as 2 until t=25 s, then as 0.
        if (System.currentTimeMillis() - startTime > 20 * 1000) {
            unread_to_read = 0;
        }
        return unread_to_read;
    }

    public int getTodoToDone() {
        return todo_to_done;
    }

    /**
     * 计数清零
     */
    public void clearNumber(){
        this.todo_to_done = 0;
        this.unread_to_read = 0;
    }

    /**
     * 获取业务系统总数
     */
    public Map<String, Integer> getModulTotalNumber(List<TodoNumberBean> respointList) {
        Map<String, Integer> map = new HashMap<>();
        if (respointList == null || respointList.size() == 0) {
            return map;
        }

        for (TodoNumberBean todoBean : respointList) {
            if (todoBean.data == null || todoBean.data.size() == 0)
                continue;

            for (TodoNumberBean.NumberBean bean : todoBean.data) {
                // Sums num per busitype across all beans. Two entries of type A with nums "2" and
                // "3" give A=5. A num that is not an integer throws NumberFormatException out of
                // this method.
                if (!map.containsKey(bean.busitype)) {
                    map.put(bean.busitype, 0);
                }
                map.put(bean.busitype, map.get(bean.busitype) + Integer.parseInt(bean.num));
            }
        }
        return map;
    }

    /**
     * 在本地主动处理未读文档的时候，如果事件返回存在当前文档，则忽略处理该文档
     */
    public void addProcessedUnreadDocuments(List<TodoListBean> beanList){
        if(null != beanList && !beanList.isEmpty()){
            for (TodoListBean b : beanList){
                // Duplicates are not filtered out, but contains still answers correctly.
                hasProcessedUnreadDocuments.add(b.todoid);
            }
        }
    }

    /**
     * 检测当前未读文档是否在本地主动处理未读文档时处理过了
     */
    public boolean checkHasUnreadDocumentProcessed(String todoid){
        return hasProcessedUnreadDocuments.contains(todoid);
    }
}
