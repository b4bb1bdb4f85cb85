/*
 * Keeps per-user news data: the category lists and the topic list are serialized to local files
 * through SerializableManager, and one query reads categories from the user database instead. The
 * public constructor builds every cache file name from the user id, so each user's data lands in
 * separate files. syncCategoryData seeds the full category list and a topic list parsed from an
 * embedded JSON sample, while findTopicList fetches topics over HTTP and rewrites the same topic
 * file asynchronously. The getters read back whatever the matching save method last wrote.
 */
package cn.com.britevel.oa.http.model;

import android.content.Context;

import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.module.mainpage.lightapp.consult.bean.CategoryBean;
import cn.com.britevel.oa.module.mainpage.lightapp.consult.bean.TopicBean;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.SerializableManager;
import cn.com.britevel.oa.utils.Utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class TopicModel extends BaseModel {
    /**
     * Tag for the log line written when the topic request fails.
     */
    private final String TAG = TopicModel.class.getSimpleName();
    /**
     * User id taken by the public constructor; it becomes the prefix of every cache file name.
     */
    private String mUsedId;
    /**
     * Cache file names are final and set once in a constructor, so one instance always reads and
     * writes the same files.
     */
    private final String cache_all_category_name;
    private final String cache_my_category_name;
    private final String cache_other_category_name;
    private final String cache_topic_list_name;

    /**
     * Builds the file names with no user prefix, so an instance made here shares one set of files
     * across users.
     */
    private TopicModel(Context mContext, HttpViewRespointListener respointListener) {
        super(mContext, respointListener);
        cache_all_category_name = "all_category.dat";
        cache_my_category_name = "my_category.dat";
        cache_other_category_name = "other_category.dat";
        cache_topic_list_name = "_topiclist.dat";
    }

    /**
     * Each name is the user id plus a fixed suffix, e.g. id "u1" gives "u1_all_category.dat" and
     * "u1_topiclist.dat"; a null id becomes the text "null" in Java string concatenation.
     */
    public TopicModel(Context context, HttpViewRespointListener respointListener, String userId) {
        super(context, respointListener);
        this.mUsedId = userId;
        //根据用户id生成缓存文件名称
        cache_all_category_name = mUsedId + "_all_category.dat";
        cache_my_category_name = mUsedId + "_my_category.dat";
        cache_other_category_name = mUsedId + "_other_category.dat";
        cache_topic_list_name = mUsedId + "_topiclist.dat";
    }

    /**
     * 临时同步资讯分类
     */
    public void syncCategoryData() {
        // Builds five categories with empty ids in a fixed order; the list is saved in that
        // insertion order.
        List<CategoryBean> categoryBeanList = new ArrayList<>();
        CategoryBean categoryBean01 = new CategoryBean();
        categoryBean01.setId("");
        categoryBean01.setName("全部");

        CategoryBean categoryBean02 = new CategoryBean();
        categoryBean02.setId("");
        categoryBean02.setName("李博士观点");

        CategoryBean categoryBean03 = new CategoryBean();
        categoryBean03.setId("");
        categoryBean03.setName("要闻快报");

        CategoryBean categoryBean04 = new CategoryBean();
        categoryBean04.setId("");
        categoryBean04.setName("人事任免");

        CategoryBean categoryBean05 = new CategoryBean();
        categoryBean05.setId("");
        categoryBean05.setName("EHS资讯");

        categoryBeanList.add(categoryBean01);
        categoryBeanList.add(categoryBean02);
        categoryBeanList.add(categoryBean03);
        categoryBeanList.add(categoryBean04);
        categoryBeanList.add(categoryBean05);

        // Overwrites the all-category file with the five entries built above.
        saveAllCategory(categoryBeanList);

        // Sample response with the same shape parseTopic expects: a top-level object whose "items"
        // array holds one object per topic.
        String result = "{\"items\":[{\"layout\":\"carousel\",\"title\":\"李安平董事长会见四川省副省长、雅安市委书记叶壮\",\"summary\":\"\",\"images\":[{\"title\":\"李安平董事长会见四川省副省长、雅安市委书记叶壮\",\"url\":\"http://news.example/news/group_dynamic/./201604/./W020160401415098973877.jpg\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201604/t20160401_385024.htm\"},{\"title\":\"李安平董事长、陈立总经理会见天津市阎庆民副市长\",\"url\":\"http://news.example/news/group_dynamic/./201604/./W020160401409652927506.jpg\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201604/t20160401_385020.htm\"},{\"title\":\"陈立总经理会见云南省刘慧晏副省长\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160331545192001636.jpg\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160331_384939.htm\"},{\"title\":\"恒远集团与中国工商银行签订战略合作协议\",\"url\":\"http://news.example/news/group_dynamic/./201604/./W020160401695199547859.jpg\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201604/t20160401_385101.htm\"}],\"datetime\":\"2016-04-01\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201604/t20160401_385024.htm\",\"context\":\"\"},{\"layout\":\"bandpic\",\"title\":\"e优购是恒远超市旗下官方购物网站\",\"summary\":\"您专属的数字化管家。爱生活，e优购！\",\"images\":[{\"title\":\"\",\"url\":\"http://brand.example/ppysl/201408/W020150209508513884583.jpg\",\"href\":\"http://shop.example\"}],\"datetime\":\"\",\"href\":\"http://shop.example\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"哈尔滨市宋希斌市长到访恒远\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160330661344844274.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-30\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160330_384866.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"国资委对口支援青海调研团考察金寨恒远希望小镇\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160330643015193468.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-30\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160330_384857.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"中国长城资产张晓松总裁到访恒远\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160324421758973015.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-24\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160324_383505.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"李安平董事长参加中国发展高层论坛\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160323353111190521.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-23\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160323_383215.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"厦门市黄文辉副市长到访恒远\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160322488149888200.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-22\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160322_383030.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"李安平董事长会见美国黑石集团苏世民主席\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160322367002434604.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-22\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160322_383002.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"李安平董事长会见新加坡投资公司林昭杰首席投资官\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160322361175021692.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-22\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160322_382998.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"集团举办2016年优秀员工访港活动\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160318647840325945.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-18\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160318_382832.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"恒远地产上海外滩九里荣获“全国住宅物业管理示范小区”称号\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160314538779323057.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-14\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160314_381356.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"李安平董事长拜访清华大学邱勇校长\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160310397962506863.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-10\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160310_380354.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"鞍山市赵爱军市长到访恒远\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160310401874359478.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-10\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160310_380358.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"李安平董事长接受新华网记者两会专访\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201603/./W020160309606909211792.jpg\",\"href\":\"\"}],\"datetime\":\"2016-03-09\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160309_380314.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"集团调整恒远啤酒管理团队\",\"summary\":\"经集团常董会研究决定，聘任孙伟为恒远啤酒（中国）有限公司常务副董事长，免去其恒远啤酒（中国）有限公司总经理职务；聘任钱磊为恒远啤酒（中国）有限公司总经理；聘任吴静...\",\"images\":[{\"title\":\"news\",\"url\":\"\",\"href\":\"\"}],\"datetime\":\"2016-03-02\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201603/t20160302_377168.htm\",\"context\":\"\"},{\"layout\":\"multipic\",\"title\":\"集团召开2016年经理人工作会议暨“十三五”战略规划研讨会\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201602/./W020160229809462382731.jpg\",\"href\":\"\"},{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201602/./W020160229809463098116.jpg\",\"href\":\"\"},{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201602/./W020160229809463551106.jpg\",\"href\":\"\"},{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201602/./W020160229809464448065.jpg\",\"href\":\"\"},{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201602/./W020160229809465175397.jpg\",\"href\":\"\"}],\"datetime\":\"2016-02-29\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201602/t20160229_376830.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"陈立总经理出席“一带一路”论坛\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201602/./W020160229657899540680.jpg\",\"href\":\"\"}],\"datetime\":\"2016-02-29\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201602/t20160229_376820.htm\",\"context\":\"\"},{\"layout\":\"summary\",\"title\":\"国资委召开中央企业扶贫开发工作会议\",\"summary\":\"\",\"images\":[{\"title\":\"news\",\"url\":\"http://news.example/news/group_dynamic/./201602/./W020160229733689380748.jpg\",\"href\":\"\"}],\"datetime\":\"2016-02-29\",\"href\":\"http://portal.example/context.php?category=1&pageno=0&url=http://news.example/news/group_dynamic/./201602/t20160229_376828.htm\",\"context\":\"\"}]}";
        // saveTopicList replaces the cached topic file; unlike findTopicList, this path saves the
        // result without checking for an empty list.
        List<TopicBean> list = parseTopic(result);
        saveTopicList(list);
    }

    /**
     * Replaces the all-category cache file for this user with the given list.
     */
    private void saveAllCategory(List<CategoryBean> list) {
        SerializableManager.saveSerializable(mContext, list, cache_all_category_name);
    }

    /**
     * 获取所有分类(数据库保存)
     */
    public List<CrhAppBean> getAllCategory() {
        // Stays null if the query throws, so callers must handle a null result.
        List<CrhAppBean> list = null;
        DbManager mUserDB = DBManager.newInstance().getUserDB();
        try {
            // Keeps rows whose type is 5 and sorts them by weight cast to int, so "10" sorts after
            // "9"; as text "10" would come before "2".
            list = mUserDB.selector(CrhAppBean.class).where("type", "=", 5)
                    .expr("ORDER BY CAST(weight AS int) ASC").findAll();
        } catch (DbException e) {
            // The error is only printed; the method then returns null.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存用户选中的栏目
     */
    public void saveMyCategory(List<CategoryBean> list) {
        // Overwrites the selected-category file; getMyCategory reads the same file back.
        SerializableManager.saveSerializable(mContext, list, cache_my_category_name);
    }

    /**
     * 获取用户选中的栏目
     */
    public List<CategoryBean> getMyCategory() {
        // Reads the list last written by saveMyCategory for this user's file name.
        return SerializableManager.readObjectForList(mContext, cache_my_category_name);
    }

    /**
     * 保存用户未选择所有栏目
     */
    public void saveOtherCategory(List<CategoryBean> list) {
        // Overwrites the unselected-category file; getOtherCategory reads it back.
        SerializableManager.saveSerializable(mContext, list, cache_other_category_name);
    }

    /**
     * 获取用户未选中的栏目
     */
    public List<CategoryBean> getOtherCategory() {
        // Reads the list last written by saveOtherCategory.
        return SerializableManager.readObjectForList(mContext, cache_other_category_name);
    }

    /**
     * 获取资讯列表
     *
     * @param page     当前页数
     * @param tab      栏目标识
     * @param limit    数量
     * @param mdrender md渲染参数
     */
    public void findTopicList(String page, String tab, String limit, String mdrender) {
        String hostUrl = "http://10.0.79.110:8080/api/v1/topics";
        // Values are joined as given with no URL encoding, e.g. page "1", tab "all", limit "20",
        // mdrender "false" give "?page=1&tab=all&limit=20&mdrender=false".
        String params = "?page=" + page + "&tab=" + tab + "&limit=" + limit + "&mdrender=" + mdrender;
        String url = hostUrl + params;
        // send runs asynchronously, so this method returns before any data arrives; the result
        // reaches callers only through the topic cache file.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An "items"-less or empty response parses to an empty list, which the check below
                // skips, so the previous cache stays in place.
                List<TopicBean> list = parseTopic(responseInfo.result);
                if (list != null && !list.isEmpty()) {
                    // Replaces the whole cached topic list with the page just fetched.
                    saveTopicList(list);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure nothing is saved; the earlier cached list is left as it was.
                Utils.L.e(TAG, "同步用户授权访问的应用数据失败:" + s);
            }
        });
    }

    /**
     * 获取本地缓存Topic
     */
    public List<TopicBean> getCacheTopicList() {
        // Returns the list last stored by saveTopicList, whether it came from syncCategoryData or
        // findTopicList.
        List<TopicBean> modules = SerializableManager.readObjectForList(mContext, cache_topic_list_name);
        return modules;
    }

    /**
     * 保存资讯列表到本地
     */
    public boolean saveTopicList(List<TopicBean> list) {
        // Passes back SerializableManager's boolean result for writing the topic file.
        return SerializableManager.saveSerializable(mContext, list, cache_topic_list_name);
    }

    /**
     * 解析分类数据
     */
    private List<CategoryBean> parseCategory(String result) {
        // A missing "items" key falls back to an empty JSONArray, which serializes to "[]", so
        // readListValue is given an empty array rather than no input.
        JSONArray jsonArray = JsonUtils.getJSONArray(result, "items", new JSONArray());
        return JsonUtils.readListValue(jsonArray.toString(), CategoryBean.class);
    }

    /**
     * 解析Topic数据
     */
    private List<TopicBean> parseTopic(String result) {
        // Same flow as parseCategory: pull out "items", turn it back into text and map each
        // element to a TopicBean.
        JSONArray jsonArray = JsonUtils.getJSONArray(result, "items", new JSONArray());
        return JsonUtils.readListValue(jsonArray.toString(), TopicBean.class);
    }
}
