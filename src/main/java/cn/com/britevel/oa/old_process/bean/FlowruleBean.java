/*
 * Top-level flow rule holding a list of Submit entries and a list of Bohui entries. When
 * registered as the Gson adapter for FlowruleBean, it cleans the submit array before the normal
 * mapping runs.
 */
package cn.com.britevel.oa.old_process.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FlowruleBean implements JsonDeserializer<FlowruleBean> {

    @Expose
    private List<Submit> submit = new ArrayList<Submit>();

    @Expose
    private List<Bohui> bohui = new ArrayList<Bohui>();

    public List<Submit> getSubmit() {
        return submit;
    }

    public void setSubmit(List<Submit> submit) {
        this.submit = submit;
    }

    public List<Bohui> getBohui() {
        return bohui;
    }

    public void setBohui(List<Bohui> bohui) {
        this.bohui = bohui;
    }

    @Override
    public FlowruleBean deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        String submitArray = jsonObject.get("submit").toString();
        // submit 为空或只含一个空字符串时，替换为空数组
        if (TextUtils.isEmpty(submitArray) || submitArray.equals("[\"\"]")) {
            // A bare string inside submit cannot become a Submit object, so Gson would fail on it;
            // an empty array yields an empty submit list instead. The passed-in JsonObject is
            // changed in place.
            jsonObject.add("submit", new JsonArray());
        }
        // 重新创建对象返回
        return new Gson().fromJson(jsonObject.toString(), FlowruleBean.class);
    }

    @Override
    public String toString() {
        return "FlowruleBean{" + "submit=" + submit + ", bohui=" + bohui + '}';
    }
}
